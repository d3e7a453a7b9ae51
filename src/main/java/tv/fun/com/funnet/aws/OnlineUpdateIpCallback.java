/*
 * Parses a reply that maps host keys to IP lists and publishes those lists as backup addresses. It
 * can also start NAT traversal from the STUN entries in the same reply. onDataLoadFinished reads
 * every expected array under "ips" into a list and walks the "stun" entries. It then hands each
 * list as an array to its BackUpHostUrl setter and marks AwsIpManager as loaded. Both callbacks
 * end by calling AwsIpManager.stopLoading, so the loading state is cleared on success, on
 * rejection and on error alike, while mShouldNat, fixed at construction, decides whether STUN
 * settings are applied and PorxyClient.startNat is called.
 */
package tv.fun.com.funnet.aws;

import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.com.funnet.nat.DiscoveryInfo;
import tv.fun.com.funnet.nat.PorxyClient;

public class OnlineUpdateIpCallback {

    private static final String TAG = "OnlineUpdateIpCallback";

    /**
     * When true, enabled STUN entries set the discovery server and start NAT, and a load error
     * still starts NAT; when false, STUN entries are only parsed and logged.
     */
    private boolean mShouldNat=false;

    public OnlineUpdateIpCallback(boolean shouldNat){
        mShouldNat = shouldNat;
    }

    /**
     * Expects a JSON object with a string "retcode" and an object "ips" holding one string array
     * for each key read below. A missing key, a non-array value or a non-string element throws a
     * JSONException, which the outer catch prints, so no BackUpHostUrl setter and no
     * setLoadSuccess runs, and only the final stopLoading executes. The tag argument is not read.
     */
    public void onDataLoadFinished(String tag,String data){
        try{
            JSONObject jsonObject = new JSONObject(data);
            String retCode = jsonObject.getString("retcode");
            JSONObject ipsObject =  jsonObject.getJSONObject("ips");
            // A retcode other than the string "200", for example "500", ends the call here after
            // stopping the loading state, and nothing is published.
            if(jsonObject == null || ipsObject == null || !"200".equals(retCode)){
                AwsIpManager.getInstance().stopLoading();
                return;
            }
            // One list per host key. Each is filled in JSON order and later passed whole to its
            // setter, so an empty JSON array still leads to a setter call with a zero-length
            // array.
            List<String> ja_list = new ArrayList<>();
            List<String> jo_list = new ArrayList<>();
            List<String> jm_list = new ArrayList<>();
            List<String> jv_list = new ArrayList<>();
            List<String> jl_list = new ArrayList<>();
            List<String> js_list = new ArrayList<>();
            List<String> jt_list = new ArrayList<>();
            List<String> fun_list = new ArrayList<>();
            List<String> image_list = new ArrayList<>();
            List<String> porxy_list = new ArrayList<>();
            List<String> orange_list = new ArrayList<>();
            List<String> activityIpList =new ArrayList<>();
            List<String> ossCloudIpList = new ArrayList<>();
            List<String> ja_tv_list = new ArrayList<>();
            JSONArray ja_array = ipsObject.getJSONArray("ja.funtv.bestv.com.cn");
            for(int i = 0;i < ja_array.length();i++){
                ja_list.add(ja_array.getString(i));
            }
            JSONArray jo_array = ipsObject.getJSONArray("jo.funtv.bestv.com.cn");
            for(int i = 0;i < jo_array.length();i++){
                jo_list.add(jo_array.getString(i));
            }

            JSONArray jm_array = ipsObject.getJSONArray("jm.funtv.bestv.com.cn");
            for(int i = 0;i < jm_array.length();i++){
                jm_list.add(jm_array.getString(i));
            }

            JSONArray jv_array = ipsObject.getJSONArray("jv.funtv.bestv.com.cn");
            for(int i = 0;i < jv_array.length();i++){
                jv_list.add(jv_array.getString(i));
            }

            JSONArray jl_array = ipsObject.getJSONArray("jl.funtv.bestv.com.cn");
            for(int i = 0;i < jl_array.length();i++){
                jl_list.add(jl_array.getString(i));
            }

            JSONArray js_array = ipsObject.getJSONArray("js.funtv.bestv.com.cn");
            for(int i = 0;i < js_array.length();i++){
                js_list.add(js_array.getString(i));
            }

            JSONArray jt_array = ipsObject.getJSONArray("jt.funtv.bestv.com.cn");
            for(int i = 0;i < jt_array.length();i++){
                jt_list.add(jt_array.getString(i));
            }

            JSONArray fun_array = ipsObject.getJSONArray("fun_ips");
            for(int i = 0;i < fun_array.length();i++){
                fun_list.add(fun_array.getString(i));
            }

            JSONArray img_array = ipsObject.getJSONArray("img.funtv.bestv.com.cn");
            for(int i = 0;i < img_array.length();i++){
                image_list.add(img_array.getString(i));
            }

            JSONArray porxy_array = ipsObject.getJSONArray("porxy_ips");
            for(int i = 0;i < porxy_array.length();i++){
                porxy_list.add(porxy_array.getString(i));
            }

            JSONArray oranges_array = ipsObject.getJSONArray("orange.funtv.bestv.com.cn");
            for (int i = 0;i < oranges_array.length();i++){
                orange_list.add(oranges_array.getString(i));
            }

            JSONArray ja_tv_array = ipsObject.getJSONArray("ja-tv.obrilor.com");
            for (int j = 0; j<ja_tv_array.length();j++){
                ja_tv_list.add(ja_tv_array.getString(j));
            }

            JSONArray doubleTwelveIpArray = ipsObject.getJSONArray("activities-tvapi.obrilor.com");
            for (int i=0;i<doubleTwelveIpArray.length();i++){
                activityIpList.add(doubleTwelveIpArray.getString(i));
            }

            JSONArray ossCloudIpArray = ipsObject.getJSONArray("oss-example-bj.cnixpcloud.com");
            for (int i=0;i<ossCloudIpArray.length();i++){
                ossCloudIpList.add(ossCloudIpArray.getString(i));
            }
            // stun entries have the form <ip>_<port>_<switch>, "on" enables NAT
            JSONArray stunArray = ipsObject.getJSONArray("stun");
            // Each STUN entry is parsed in its own try, so a malformed entry is skipped without
            // losing the rest. Fewer than three parts throws ArrayIndexOutOfBoundsException and a
            // non-numeric port throws NumberFormatException, and both are caught below. Entries
            // without an underscore are passed over silently.
            for(int i =0;i<stunArray.length();i++){
                try {
                    String stunResult = stunArray.getString(i);
                    if(stunResult.contains("_")){
                        // For "<ip>_3478_off", results is [<ip>, "3478", "off"]. The port parses
                        // to 3478 and the switch is false, so with mShouldNat set the entry is
                        // skipped by the continue below. Parts after the third are ignored.
                        String[] results = stunResult.split("_");
                        String stunIp = results[0];
                        int stunPort = Integer.valueOf(results[1]);
                        boolean stunSwtich= "on".equals(results[2]);
                        Log.d(TAG,"etc result stun ip:"+stunIp+", port:"+stunPort+",on:"+stunSwtich);
                        if(mShouldNat){
                            if(!stunSwtich){
                                continue;
                            }
                            // The server and port are written only when the IP is non-empty and
                            // the port is not -1; otherwise startNat still runs without updating
                            // them.
                            if(!TextUtils.isEmpty(stunIp) && stunPort!=-1){
                               DiscoveryInfo.setStunserver(stunIp);
                               DiscoveryInfo.setStunport(stunPort);
                            }
                            // startNat runs once for every enabled entry, so a reply with two "on"
                            // entries starts it twice, each time after that entry's server
                            // settings were applied.
                            PorxyClient.getInstance().startNat();
                        }
                    }
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // The setters run only after the STUN loop, so NAT may already have been started
            // before any backup address is published.
            BackUpHostUrl.setRemote_ja_ips(ja_list.toArray(new String[ja_list.size()]));
            BackUpHostUrl.setRemote_jo_ips(jo_list.toArray(new String[jo_list.size()]));
            BackUpHostUrl.setRemote_jm_ips(jm_list.toArray(new String[jm_list.size()]));
            BackUpHostUrl.setRemote_jv_ips(jv_list.toArray(new String[jv_list.size()]));
            BackUpHostUrl.setRemote_jl_ips(jl_list.toArray(new String[jl_list.size()]));
            BackUpHostUrl.setRemote_jt_ips(jt_list.toArray(new String[jt_list.size()]));
            BackUpHostUrl.setRemote_js_ips(js_list.toArray(new String[js_list.size()]));
            BackUpHostUrl.setRemote_fun_ips(fun_list.toArray(new String[fun_list.size()]));
            BackUpHostUrl.setRemote_image_ips(image_list.toArray(new String[image_list.size()]));
            BackUpHostUrl.setRemote_porxy_ips(porxy_list.toArray(new String[porxy_list.size()]));
            BackUpHostUrl.setRemote_orange_ips(orange_list.toArray(new String[orange_list.size()]));
            BackUpHostUrl.setRemote_ja_tv_ips(ja_tv_list.toArray(new String[ja_tv_list.size()]));
            BackUpHostUrl.setRemote_cloud_ips(ossCloudIpList.toArray(new String[ossCloudIpList.size()]));
            BackUpHostUrl.setRemote_activity_ips(activityIpList.toArray(new String[activityIpList.size()]));
            // The load is marked successful only after every setter has run; stopLoading below
            // follows on this path and on the exception path.
            AwsIpManager.getInstance().setLoadSuccess();
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        AwsIpManager.getInstance().stopLoading();
    }

    /**
     * A failed lookup publishes no addresses, but NAT is still started when requested, without
     * changing the STUN server settings.
     */
    public void onDataLoadError(String error){
        Log.d(TAG,error);
        AwsIpManager.getInstance().stopLoading();
        if(mShouldNat){
            PorxyClient.getInstance().startNat();
        }
    }
}
