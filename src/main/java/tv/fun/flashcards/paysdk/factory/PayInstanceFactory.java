/*
 * Building the singleton registers each pay class into createrMap, in a fixed order. sdkInit,
 * sdkDestroy and getPayInstance each look up DeviceUtil.getAppChannel() in that map. On a hit,
 * they call a static method of the found class by reflection: init, destroy, or
 * getInstance(BasePayBean). FunPaySDK.init calls sdkInit, and FunPaySDK.sdkDestroy calls
 * sdkDestroy.
 */
package tv.fun.flashcards.paysdk.factory;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.sdks.PayBftv;
import tv.fun.flashcards.paysdk.sdks.PayCoocaa;
import tv.fun.flashcards.paysdk.sdks.PayDangbei;
import tv.fun.flashcards.paysdk.sdks.PayDomyTV;
import tv.fun.flashcards.paysdk.sdks.PayHisense;
import tv.fun.flashcards.paysdk.sdks.PayHuanTV;
import tv.fun.flashcards.paysdk.sdks.PayLenovo;
import tv.fun.flashcards.paysdk.sdks.PayLetv;
import tv.fun.flashcards.paysdk.sdks.PayShafa;
import tv.fun.flashcards.paysdk.sdks.PayXiaomi;
import tv.fun.flashcards.paysdk.sdks.PayYunos;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;

/**
 * Maps app channel names to pay classes and calls their static methods by reflection. For channels
 * without an entry, isUsingObrilorPay reports true.
 */
public class PayInstanceFactory {

	/**
	 * Values are raw Class objects, so each class's static methods can only be reached by
	 * reflection.
	 */
	public Map<String,Class> createrMap = new HashMap<String, Class>();
	private static PayInstanceFactory instance;
	
	private PayInstanceFactory() {
		init();
	}
	
	/**
	 * The size check limits registration to one pass. A single try block wraps every register
	 * call, so an exception in one skips all calls after it. Those later channels then stay
	 * unmapped and report true from isUsingObrilorPay.
	 */
	private void init() {
        if (createrMap.size() == 0) {
            try {
                PayDangbei.register(createrMap);
                PayXiaomi.register(createrMap);
                PayShafa.register(createrMap);
                PayHuanTV.register(createrMap);
                PayYunos.register(createrMap);
                PayBftv.register(createrMap);
                PayHisense.register(createrMap);
                PayLenovo.register(createrMap);
                PayCoocaa.register(createrMap);
                PayLetv.register(createrMap);
                PayDomyTV.register(createrMap);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
	
	/**
	 * Does nothing for an unmapped channel. A missing static init method, or an exception thrown
	 * inside it, is dropped without logging, unlike in getPayInstance.
	 */
	public void sdkInit() {
	    if (createrMap.containsKey(DeviceUtil.getAppChannel())) {
            Class clazz = createrMap.get(DeviceUtil.getAppChannel());
            try {
                Method m = clazz.getMethod("init");
                if (m != null) {
                    m.invoke(null);
                }
            } catch (Exception e) {
            }
        }
	}
	
	/**
	 * Same lookup and silent failure handling as sdkInit, but calls the static destroy method.
	 */
	public void sdkDestroy() {
        if (createrMap.containsKey(DeviceUtil.getAppChannel())) {
            Class clazz = createrMap.get(DeviceUtil.getAppChannel());
            try {
                Method m = clazz.getMethod("destroy");
                if (m != null) {
                    m.invoke(null);
                }
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Synchronized lazy creation. The constructor fills the map, so the first call carries the
	 * registration cost.
	 */
	public static synchronized PayInstanceFactory getInstance() {
		if (instance == null) {
			instance = new PayInstanceFactory();
		}
		return instance;
	}

	/**
	 * get the instance of pay method.
	 * 
	 */
	public Object getPayInstance(BasePayBean payBaseBean) {

		// Returns whatever the mapped class's static getInstance(BasePayBean) returns, so callers
		// must cast it. It returns null for an unmapped channel, or after reflection fails and the
		// stack trace is printed.
		if (createrMap.containsKey(DeviceUtil.getAppChannel())) {
			Class clazz = createrMap.get(DeviceUtil.getAppChannel());
			
			try {
				Method method = clazz.getMethod("getInstance", BasePayBean.class);
				return method.invoke(null, payBaseBean);
			} catch (Exception e) {
			    ThrowableExtension.printStackTrace(e);
			}
		}
		return null;
	}
	
	/**
	 * The exact negation of the lookup in sdkInit, so a channel with no map entry is reported as
	 * using the default pay path.
	 */
	public boolean isUsingObrilorPay() {
	    return !createrMap.containsKey(DeviceUtil.getAppChannel());
	}
}
