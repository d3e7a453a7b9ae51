// Stand-in for the TV's account service (content://com.bestv.ott.contentprovider.AccountProvider/account)
// on a Fun channel device: one row with the device's account id and token, which it gets from the
// portal's MAC account login (the stand-in server) for the device's MAC.
package com.bestv.ott.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.FunSdkHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AccountProvider extends ContentProvider {
    private static final String LOGIN = "https://account.tvportal.example/api/account/login?app_code=funtv&hardware_code=";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"obrilor_userid", "obrilor_token"});
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(LOGIN + FunSdkHelper.getInstance().getDeviceId(getContext())).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONObject o = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                cursor.addRow(new Object[] {o.getString("user_id"), o.getString("token")});
            }
        } catch (Exception e) {
            // No account service answer: no row, as on a TV that is not signed in.
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
