/*
 * Public entry point of the SDK: a lazily created singleton that keeps the context passed to
 * funInit and routes login, account lookup and payment calls to ISdkInterfaceImpl,
 * UserAccountStore and InnerInstanceHolder. Call order matters: funInit sets mAppContext, which
 * beforeInit, the account lookups, the login screen and the pay screen all pass on, so it is null
 * until funInit has run. Each login entry point first stores the caller's callback in
 * InnerInstanceHolder, then either sends a request through funLogin or opens BaseActivity with op
 * "login". Payment opens BaseActivity with op "pay", and funOnPayOrderCompleted closes it with a
 * broadcast. The host sets mIsHall and mDebug, which change how login failures are handled and
 * where accounts are stored.
 */
package com.obrilor.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;
import com.obrilor.sdk.internal.ApiConfig;
import com.obrilor.sdk.internal.InnerInstanceHolder;
import com.obrilor.sdk.internal.UserAccountStore;
import com.obrilor.sdk.internal.bean.request.LoginRequest;
import com.obrilor.sdk.internal.bean.response.Common1Response;
import com.obrilor.sdk.internal.task.ISdkInterfaceImpl;
import com.obrilor.sdk.internal.ui.BaseActivity;
import com.obrilor.sdk.internal.ui.LoginEntryDialog;
import com.obrilor.sdk.util2.StatisticsReporter;
import com.obrilor.sdk.utils.Utils;

import java.util.List;

import tv.fun.com.funnet.ApiManager;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import tv.fun.flashcards.paysdk.http.response.Common2Response;

public class FunSdkHelper {

	/**
	 * Created on the first getInstance call; nothing in this class clears it, so every caller
	 * shares the same helper and its context and flags.
	 */
	private static FunSdkHelper sHelper;

	public static FunSdkHelper getInstance() {
		if (sHelper == null) {
			sHelper = new FunSdkHelper();
		}
		return sHelper;
	}

	/**
	 * Context given to funInit; broadcasts, activity starts, statistics reports and account-store
	 * calls in this class all use it.
	 */
	private Context mAppContext;
	/**
	 * Set through funIsHall; when true, a failed login with any error other than -1006 does not
	 * open the login screen.
	 */
	private boolean mIsHall;
	/**
	 * Read through testIsDebug; when true, funInit takes the server host from the sdk_config
	 * preferences, and UserAccountStore keeps accounts in PreferenceHelper instead of system
	 * settings.
	 */
	private boolean mDebug = false;

	private FunSdkHelper() {

	}

	/**
	 * UserAccountStore.initialize sets its own initialized flag, so a second call does nothing; it
	 * needs mAppContext, which funInit sets.
	 */
	public void beforeInit() {
		// 迁移旧版账户数据并记录版本号
		UserAccountStore.INSTANCE.initialize(mAppContext);
	}

	/**
	 * Broadcasts the pay-completed action with the result as a boolean extra;
	 * funOnPayOrderCompleted is its only caller here.
	 */
	private void closePayOrderView(boolean result) {
		Intent intent = new Intent("com.obrilor.sdk.ACTION_PAY_COMPLETED");
		intent.putExtra("result", result);
		mAppContext.sendBroadcast(intent);
	}

	/**
	 * 发起登录
	 * 
	 * @param request
	 * @param callback
	 */
	private void funLogin(final LoginRequest request,
			final IFunLoginCallback callback) {
		// A null request becomes a type-1 request with every other field null, which the
		// statistics below report under the device MAC.
		final LoginRequest requestCopy = (request == null ? new LoginRequest(
				1, null, null, null) : request);
		// Each login type is reported with its own identifier and code: type 1 uses the device MAC
		// with code 2, type 3 the user name with code 3, type 2 the user name with code 1; any
		// other type is not reported. The error and success reports below repeat the same mapping.
		if (requestCopy.getType() == 1) {
			StatisticsReporter.reportLoginOperation(mAppContext,
					Utils.getMac(), 2);
		} else if (requestCopy.getType() == 3) {
			StatisticsReporter.reportLoginOperation(mAppContext,
					requestCopy.getUserName(), 3);
		} else if (requestCopy.getType() == 2) {
			StatisticsReporter.reportLoginOperation(mAppContext,
					requestCopy.getUserName(), 1);
		}
		// requestCopy and callback are captured by the anonymous callback, so the result is
		// reported under the same type and identifier as the start report above.
		ISdkInterfaceImpl.getInstance().login(requestCopy,
				new IRequestCallback<Common2Response>() {

					@Override
					public void onFailure(int errorNo, String errorMessage) {
						// Only error -1006 reaches the caller's onLoginFailed; every other error
						// opens the login screen instead, unless mIsHall is set, and in neither of
						// those cases is the callback called here.
						if (errorNo == -1006) {
							if (callback != null) {
								callback.onLoginFailed(errorNo, errorMessage);
							}
						} else {
							if (!mIsHall) {
								showLoginView(null);
							}
						}

						if (requestCopy.getType() == 1) {
							StatisticsReporter.reportLoginOperationError(
									mAppContext, Utils.getMac(), 2,
									errorNo);
						} else if (requestCopy.getType() == 3) {
							StatisticsReporter.reportLoginOperationError(
									mAppContext, requestCopy.getUserName(),
									3, errorNo);
						} else if (requestCopy.getType() == 2) {
							StatisticsReporter.reportLoginOperationError(
									mAppContext, requestCopy.getUserName(),
									1, errorNo);
						}
					}

					@Override
					public void onSuccess(Common2Response response) {
						if (callback != null) {
							// The GameAccount handed to the caller is built from four response
							// fields: user name, user type, game login id and game login password.
							callback.onLoginSuccess(new GameAccount(response
									.getFunUserName(), response.getFunUserType(),
									response.getGameLoginId(), response
											.getGameLoginPwd()));
						}
						if (requestCopy.getType() == 1) {
							StatisticsReporter.reportLoginOperationSuccess(
									mAppContext, Utils.getMac(), 2);
						} else if (requestCopy.getType() == 3) {
							StatisticsReporter.reportLoginOperationSuccess(
									mAppContext, requestCopy.getUserName(),
									3);
						} else if (requestCopy.getType() == 2) {
							StatisticsReporter.reportLoginOperationSuccess(
									mAppContext, requestCopy.getUserName(),
									1);
						}
					}
				});
	}

	/**
	 * 获取所有账户信息
	 */
	public List<UserAccount> funGetAllAccount() {
		return UserAccountStore.INSTANCE.getAllAccounts(mAppContext);
	}

	public UserAccount funGetDebugAccount() {
		return UserAccountStore.INSTANCE.importLegacyAccount(mAppContext);
	}

	/**
	 * 获取默认账户
	 */
	public UserAccount funGetDefAccount() {
		return UserAccountStore.INSTANCE.getDefaultAccount(mAppContext);
	}

	/**
	 * 初始化SDK，通常是在游戏启动之后立刻调用。
	 * 
	 * @param context
	 * @param callback
	 */
	public void funInit(final Context context,
			final IFunInitCallback callback) {
		// Set first, because the debug host lookup just below and every later call in this class
		// read mAppContext.
		mAppContext = context;
		ISdkInterfaceImpl.getInstance().setContext(context);

		// testDebug has to be called before funInit for this to apply; an empty or missing host
		// leaves ApiConfig.apiHost unchanged.
		if (testIsDebug()) {
			// 测试环境下，读取sdk_config中host的值，作为服务器地址
			SharedPreferences sp = mAppContext.getSharedPreferences(
					"sdk_config", 0);
			String url = sp.getString("host", null);
			Log.i("zhangsan", "============host: " + url);
			if (!TextUtils.isEmpty(url)) {
				ApiConfig.apiHost = url;
			}
		}

		// 初始化
		Utils.initDeviceId(context);

		// 初始化ApiManager
		ApiManager.getInstance()
				.init(context.getPackageName(), "", Utils.getMac());
		// 如果没有读取到userId，这里触发刷新token操作。
		if (TextUtils.isEmpty(UserAccountStore.INSTANCE.getUserId(context))) {
			// Runs only when UserAccountStore has no userId either in memory or from the account
			// content provider; the null callback means its result is not reported here.
			ISdkInterfaceImpl.getInstance().getMacAccount(null);
		}

		// 初始化
		ISdkInterfaceImpl.getInstance().setup(
				new IRequestCallback<Common1Response>() {

					@Override
					public void onFailure(int errorNo, String errorMessage) {
						if (callback != null) {
							callback.onInitFailed(errorNo, errorMessage);
						}
					}

					@Override
					public void onSuccess(Common1Response response) {
						// The response data is stored as the app key before onInitSuccess runs, so
						// the key is already set when the caller hears of success; onInitSuccess
						// always receives null.
						ISdkInterfaceImpl.getInstance().setAppKey(
								response.getData());
						if (callback != null) {
							callback.onInitSuccess(null);
						}
					}
				});
	}

	/**
	 * Changes how funLogin handles failures other than -1006.
	 */
	public void funIsHall(boolean isHall) {
		mIsHall = isHall;
	}

	/**
	 * 支付订单完成后调用，会关闭支付界面，并上报支付结果。
	 * 
	 * @param result
	 */
	public void funOnPayOrderCompleted(boolean result) {
		// The pay screen is closed first, then the outcome is reported with code 10 under the
		// default account name; this needs a default account to exist, because getAccountName is
		// called straight on the result of funGetDefAccount.
		closePayOrderView(result);
		if (result) {
			StatisticsReporter.reportPaymentOperationSuccess(mAppContext,
					funGetDefAccount().getAccountName(), 10);
		} else {
			StatisticsReporter.reportPaymentOperationFailure(mAppContext,
					funGetDefAccount().getAccountName(), 10);
		}
	}

	/**
	 * 弹出支付页面，不回调支付结果。
	 * 
	 * @param orderData
	 * @param callback
	 */
	public void funPayOrder(PayOrderData orderData,
			IFunPayOrderCallback callback) {
		// Same as the three-argument form with no pay-result callback.
		funPayOrder(orderData, callback, null);
	}

	/**
	 * 弹出支付页面，并注册订单与支付结果回调。
	 * 
	 * @param orderData
	 * @param orderCallback
	 * @param payCallback
	 */
	public void funPayOrder(PayOrderData orderData,
			IFunPayOrderCallback orderCallback, IFunPayResultCallback payCallback) {
		// Error codes here: -1005 when orderData is null or its account name differs from the
		// default account, -1008 when no default account is stored. Example: an order for account
		// "acc1" while the default is "acc2" fails with -1005 and no pay screen opens.
		if (orderData == null) {
			if (orderCallback != null) {
				orderCallback.onPayOrderFailed(-1005, null);
			}

		} else {
			UserAccount account = funGetDefAccount();
			if (account == null) {
				if (orderCallback != null) {
					orderCallback.onPayOrderFailed(-1008, null);
				}
			} else if (TextUtils.equals(orderData.getAccountName(),
					account.getAccountName())) {
				// Only this branch opens the pay screen and stores the order together with both
				// callbacks in InnerInstanceHolder; the failure branches store nothing.
				showPayOrderView(orderData);
				InnerInstanceHolder.INSTANCE.setPayOrderDataAndCallback(orderData, orderCallback,
						payCallback);
			} else {
				if (orderCallback != null) {
					orderCallback.onPayOrderFailed(-1005, null);
				}
			}
		}
	}

	/**
	 * 弹出登录选项对话框，其中：
	 * 
	 * 1、Fun账户
	 * 
	 * 选择Fun账户时，弹出登录界面。
	 * 
	 * 2、游客
	 * 
	 * 选择游客时，以游客的方式登录。
	 * 
	 * @param context
	 * @param callback
	 */
	public void funShowLoginOptions(Context context,
			final IFunLoginCallback callback) {
		// Stored before the dialog shows, so it is set whichever button is chosen; the first
		// button opens the login screen without passing a callback, and the second passes it to
		// funVistorLogin, which stores it again.
		InnerInstanceHolder.INSTANCE.setFunLoginCallback(callback);
		LoginEntryDialog d = new LoginEntryDialog(context);
		d.setButton1(R.string.login_option_fun, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoginView(null);
			}
		});
		d.setButton2(R.string.login_option_visitor, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				funVistorLogin(callback);
			}
		});
		d.show();
	}

	/**
	 * 使用Fun账号登录，如果account为null，则按最后登录的账户处理。 如果autoLogin为true，
	 * 且本地有该账户的登录信息，则按账户类型处理；否则，显示登录界面让用户输入Fun账号。
	 * 
	 * @param account
	 *            指定的Fun账号
	 * @param callback
	 * @param autoLogin
	 */
	public void funUserLogin(UserAccount account, IFunLoginCallback callback,
			boolean autoLogin) {
		// The callback is stored before any branch; the no-account overload called next stores the
		// same callback again.
		InnerInstanceHolder.INSTANCE.setFunLoginCallback(callback);
		if (account == null) {
			// 未指定账户，按最后登录的账户处理
			funUserLogin(callback, autoLogin);
			return;
		}

		// With autoLogin, a stored record for this account name becomes a token login; when
		// buildLoginRequest returns null, the login screen opens prefilled with the account name.
		if (autoLogin) {
			LoginRequest loginRequest = UserAccountStore.INSTANCE
					.buildLoginRequest(mAppContext, account);
			if (loginRequest == null) {
				// 显示登录界面
				showLoginView(account == null ? null : account.getAccountName());
				return;
			}

			// Types 1 to 4 all send the built request the same way; any other type, such as 0,
			// opens the login screen with no prefilled name.
			switch (account.getType()) {
			case 1:
				funLogin(loginRequest, callback);
				break;
			case 2:
			case 3:
			case 4:
				funLogin(loginRequest, callback);
				break;
			default:
				// 直接显示登录界面
				showLoginView(null);
				break;
			}
		} else {
			// Without autoLogin the login screen always opens, and showLoginView adds the name
			// only when it is not empty.
			showLoginView(account == null ? null : account.getAccountName());
		}
	}

	/**
	 * 进入登录页面，并预填充上一个Fun账户
	 * 
	 * @param callback
	 *            登录成功或失败，回调callback
	 * @param autoLogin
	 *            true=使用最后登录的账户自动登录
	 */
	public void funUserLogin(IFunLoginCallback callback, boolean autoLogin) {
		// getLatestAccount skips visitor accounts (type 0) and returns the record with the largest
		// stored time, so autoLogin here never logs a visitor in.
		InnerInstanceHolder.INSTANCE.setFunLoginCallback(callback);
		UserAccount account = UserAccountStore.INSTANCE
				.getLatestAccount(mAppContext);
		if (autoLogin && account != null) {// 有上一次账户，尝试使用该账户登录
			LoginRequest loginRequest = UserAccountStore.INSTANCE
					.buildLoginRequest(mAppContext, account);
			if (loginRequest != null) {// 登录信息完整，尝试登录
				funLogin(loginRequest, callback);
				return;
			}
		}
		// 其他情况下，都显示登录页面
		showLoginView(account == null ? null : account.getAccountName());
	}

	/**
	 * 以游客身份登录
	 * 
	 * @param callback
	 */
	public void funVistorLogin(final IFunLoginCallback callback) {
		InnerInstanceHolder.INSTANCE.setFunLoginCallback(callback);
		// 游客登录。如果本地已经有游客账户，则用UUID登录，否则调用visitor接口
		List<UserAccount> list = funGetAllAccount();
		// A stored account of type 0 counts as a local visitor account; the loop stops at the
		// first one, and a null or empty list means none.
		boolean visAlive = false;
		if (list != null && !list.isEmpty()) {
			for (UserAccount account : list) {
				if (account.getType() == 0) {
					visAlive = true;
					break;
				}
			}
		}

		if (visAlive) {
			// 本地存储的游客账户可用。使用device id直接登录
			LoginRequest request = new LoginRequest(LoginRequest.TYPE_MAC,
					Utils.getMac(), null, null);
			// The same callback is handed on, so both the success and the failure of the MAC login
			// reach the caller through funLogin.
			funLogin(request, callback);
		} else {
			// 本地没有游客账户，调用visitor接口
			ISdkInterfaceImpl.getInstance().register(
					new Common2Request(null, null, null),
					new IRequestCallback<Common2Response>() {

						@Override
						public void onFailure(int errorNo, String errorMessage) {
							// Error 439 from register is handled like success: the device is
							// logged in by MAC with a type-1 request. Any other error goes
							// straight to onLoginFailed, and no statistics are reported for it.
							if (errorNo == 439) {
								LoginRequest request = new LoginRequest(
										1,
										Utils.getMac(), null, null);
								funLogin(request, callback);
							} else {
								if (callback != null) {
									callback.onLoginFailed(errorNo,
											errorMessage);
								}
							}
						}

						@Override
						public void onSuccess(Common2Response response) {
							// The register response is not read; login proceeds with a type-1 MAC
							// request, exactly as in the 439 case.
							LoginRequest request = new LoginRequest(
									1,
									Utils.getMac(), null, null);
							funLogin(request, callback);
						}
					});
		}
	}

	/**
	 * Runs Utils.initDeviceId with the given context before returning Utils.getMac, so this does
	 * not depend on funInit having set mAppContext.
	 */
	public String getDeviceId(Context context) {
		Utils.initDeviceId(context);
		return Utils.getMac();
	}

	/**
	 * The store matches a visitor account (type 0) by the device MAC instead of its name; a null
	 * account gives an empty string and no matching record gives null.
	 */
	public String getLoginAccountId(UserAccount userAccount) {
		return UserAccountStore.INSTANCE.getAccountId(mAppContext, userAccount);
	}

	/**
	 * Same lookup and return rules as getLoginAccountId, returning the stored token instead of the
	 * id.
	 */
	public String getLoginToken(UserAccount userAccount) {
		return UserAccountStore.INSTANCE.getAccountToken(mAppContext,
				userAccount);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a context that
	 * is not an Activity, which mAppContext may be. The phone extra is added only for a non-empty
	 * name.
	 */
	private void showLoginView(String phone) {
		Intent intent = new Intent(mAppContext, BaseActivity.class);
		intent.putExtra("op", "login");
		if (!TextUtils.isEmpty(phone)) {
			intent.putExtra("phone", phone);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mAppContext.startActivity(intent);
	}

	/**
	 * putExtra only accepts PayOrderData if it is Parcelable or Serializable; BaseActivity tells
	 * the pay case apart from the login case by op "pay".
	 */
	private void showPayOrderView(PayOrderData orderData) {
		Intent intent = new Intent(mAppContext, BaseActivity.class);
		intent.putExtra("data", orderData);
		intent.putExtra("op", "pay");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mAppContext.startActivity(intent);
	}

	/**
	 * 设置界面的背景与样式资源
	 * 
	 * @param bgDrawableId
	 *            背景图片
	 * @param loginBtnResId
	 *            登录按钮样式
	 * @param titleTextColor
	 *            标题颜色
	 * @param userTextColor
	 *            左侧用户文本颜色
	 * @param otherTextColor
	 *            右侧文本颜色
	 */
	public void setBackgroundResource(int loginBtnResId, int bgDrawableId,
			int titleTextColor, int userTextColor, int otherTextColor) {
		// The first two arguments switch places here: InnerInstanceHolder.setBackground takes
		// bgDrawableId first and loginBtnResId second.
		InnerInstanceHolder.INSTANCE.setBackground(bgDrawableId, loginBtnResId,
				titleTextColor, userTextColor, otherTextColor);
	}

	public void setChannelId(String channelId) {
		InnerInstanceHolder.INSTANCE.setChannelId(channelId);
	}

	/**
	 * UserAccountStore reads this flag on every storage access, so changing it after accounts are
	 * saved changes where they are read and written.
	 */
	public void testDebug(boolean isDebug) {
		mDebug = isDebug;
		Log.i("FunSdkHelper", "testDebug, mDebug = " + mDebug);
	}

	public boolean testIsDebug() {
		Log.i("FunSdkHelper", "testIsDebug, mDebug = " + mDebug);
		return mDebug;
	}

}
