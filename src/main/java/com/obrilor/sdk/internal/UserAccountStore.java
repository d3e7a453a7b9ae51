/*
 * Stores SDK login accounts on the device and answers lookups from FunSdkHelper. Account names
 * form one comma-separated, encrypted key list under KEY_ACCOUNTS; each account is its own
 * encrypted JSON entry stored under its name, and the default account name is stored encrypted
 * under KEY_ACCOUNT_DEF. Every lookup calls loadAccounts first, which reads and decrypts storage
 * again, so the cached list reflects storage as of the latest lookup. Storage is PreferenceHelper
 * in debug mode or when system settings are unsupported, and Settings.System otherwise. userId and
 * userToken come from setUserCredentials or, while empty, from an external account content
 * provider.
 */
package com.obrilor.sdk.internal;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.internal.bean.request.LoginRequest;
import com.obrilor.sdk.util2.AesUtils;
import com.obrilor.sdk.utils.PreferenceHelper;
import com.obrilor.sdk.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户相关操作与存储
 */
public enum UserAccountStore {
    /**
     * Enum singleton: every caller of INSTANCE shares the cached accounts and credentials below.
     */
    INSTANCE;

    /**
     * In-memory form of one stored account entry, filled from the JSON fields of the same names;
     * visitor records (type 0) are matched by the device MAC when looking up a token or id.
     */
    public static class AccountRecord {
        public String accountId; // 账户id
        public String accountName; // 账号名称
        public int accountType; // 账号类型
        public String token; // token
        public long time; // 本条账户最后一次更新时间
    }

    private List<AccountRecord> accounts; // 账户信息列表，包含游客账户，访问时，需要调用loadAccounts(context)更新
    /**
     * Decrypted comma-separated key list from the latest load that found one.
     */
    private String accountKeys; // SettingsStore中保存的key列表
    private String userId; // 用户id
    private String userToken; // 用户token

    /**
     * -1 means not read yet; initialize replaces it with the stored KEY_SDK_VER, which reads as 0
     * when no version was ever stored.
     */
    private int oldSdkVer = -1; // 旧版sdk的版本号
    /**
     * Makes initialize run its work at most once per process, provided it completes.
     */
    private boolean initialized = false;

    /**
     * Returns the decrypted key list, or null or empty when nothing is stored; an empty value is
     * returned as is and never passed to decrypt.
     */
    private String readStoredAccountList(Context context) {
        String accountsJson;

        if (FunSdkHelper.getInstance().testIsDebug() || !Utils.isSettingsSupported()) {
            accountsJson = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNTS, null);
        } else {
            accountsJson = Settings.System.getString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNTS);
        }

        if (!TextUtils.isEmpty(accountsJson)) {
            //需要解密一次
            accountsJson = AesUtils.decrypt(accountsJson, null);
        }

        return accountsJson;
    }

    /**
     * 读取并解析本地存储的账户列表
     *
     * @param context
     */
    private void loadAccounts(Context context) {

        String accountsJson = readStoredAccountList(context);

        // With nothing stored, the cached list is emptied but a list that was never loaded stays
        // null, so callers must handle both null and empty.
        if (TextUtils.isEmpty(accountsJson)) {
            if (accounts != null) {
                accounts.clear();
            }
            return;
        }

        // Example: a stored list "acc1,acc2" gives the keys "acc1" and "acc2", and each key is
        // read and decrypted as its own JSON entry.
        String[] keys = accountsJson.split(",");

        Utils.getMac();
        List<AccountRecord> accountList = new ArrayList<AccountRecord>();
        String json;
        for (String key : keys) {

            if (FunSdkHelper.getInstance().testIsDebug() || !Utils.isSettingsSupported()) {
                json = PreferenceHelper.getString(context, key, null);
            } else {
                json = Settings.System.getString(context.getContentResolver(), key);
            }
            json = AesUtils.decrypt(json, null);

            // Parsing errors are caught per key, so one bad entry is skipped while the others
            // still load.
            try {
                JSONObject obj = JSON.parseObject(json);
                if (obj != null) {
                    AccountRecord record = new AccountRecord();
                    record.accountId = obj.getString("accountId");
                    record.accountName = obj.getString("accountName");
                    // getIntValue and getLongValue return 0 for a missing field, so a record
                    // without accountType reads as a visitor and one without time is never picked
                    // by getLatestAccount.
                    record.accountType = obj.getIntValue("accountType");
                    record.token = obj.getString("token");
                    record.time = obj.getLongValue("time");

                    accountList.add(record);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Both fields are replaced only after every key has been read, so whenever a key list is
        // found, a new list is installed, even if it is empty.
        accountKeys = accountsJson;
        accounts = accountList;
    }

    // 从ContentProvider更新userId/userToken
    private void loadCredentialsFromProvider(Context ctx) {
        Cursor cur = null;
        try {
            // Only the first row of the two requested columns is used; with no rows, or a null
            // cursor, the fields keep their old values. Any exception is logged and swallowed, and
            // the cursor is closed in every case.
            cur = ctx.getContentResolver().query(ApiConfig.accountUri, new String[] {
                    "obrilor_userid", "obrilor_token"
            }, null, null, null);
            if (cur == null) {
                return;
            }

            if (cur.moveToFirst()) {
                userId = cur.getString(0);
                userToken = cur.getString(1);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    // 旧版本数据转换：加密默认账户与账户列表
    private void migrateOldAccounts(Context context) {
        Log.i("UserAccountHelper", "mOldSdkVer == " + oldSdkVer);
        // Only version 0, the value read when no version was stored, triggers encryption;
        // migration reads and writes PreferenceHelper only, never system settings.
        if (oldSdkVer == 0) {// 老版本数据，需要加密
            // 加密默认账户
            final String defAccountName = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNT_DEF, null);
            if (!TextUtils.isEmpty(defAccountName)) {
                String nameEncrypted = AesUtils.encrypt(defAccountName, null);
                PreferenceHelper.putString(context, PreferenceHelper.KEY_ACCOUNT_DEF, nameEncrypted);
                Log.i("UserAccountHelper", "trans default account name: " + nameEncrypted);
            } else {
                Log.i("UserAccountHelper", " not trans default account name: " + defAccountName);
            }

            // 加密账户列表
            String accountsJson = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNTS, null);
            if (!TextUtils.isEmpty(accountsJson)) {
                Log.i("UserAccountHelper", "trans accounts.");
                String[] keys = accountsJson.split(",");
                for (String key : keys) {// 遍历所有账户，逐个加密
                    String accountInfo = PreferenceHelper.getString(context, key, null);
                    // Each entry is encrypted in place under its own key, and the key list itself
                    // is encrypted afterwards, matching what readStoredAccountList and
                    // loadAccounts decrypt.
                    String accountEncrypted = AesUtils.encrypt(accountInfo, null);
                    PreferenceHelper.putString(context, key, accountEncrypted);
                }

                accountsJson = AesUtils.encrypt(accountsJson, null);
                PreferenceHelper.putString(context, PreferenceHelper.KEY_ACCOUNTS, accountsJson);
            } else {
                Log.i("UserAccountHelper", "not trans accounts.");
            }
        }
    }

    /**
     * 根据账户名称查找并返回账户相关信息
     * 
     * @param context
     * @param accountName
     * @return
     */
    public AccountRecord findAccountByName(Context context, String accountName) {
        // Reloads storage on every call; the first record with an equal name wins, and a null name
        // matches a record whose name is null.
        loadAccounts(context);
        if (accounts != null) {
            for (AccountRecord r : accounts) {
                if (TextUtils.equals(r.accountName, accountName)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * 获取指定用户的Token
     * 
     * @param context
     * @param userAccount
     * @return
     */
    public String getAccountToken(Context context, UserAccount userAccount) {
        // A null account gives an empty string, while an account with no matching record gives
        // null.
        if (userAccount == null) {
            return "";
        }

        loadAccounts(context);
        String accountName = userAccount.getAccountName();
        // Visitor records are matched by the device MAC, so the MAC replaces the name for type 0.
        if (userAccount.getType() == 0) {
            accountName = Utils.getMac();
        }

        if (accounts != null) {
            for (AccountRecord r : accounts) {
                if (TextUtils.equals(r.accountName, accountName)) {
                    return r.token;
                }
            }
        }

        return null;
    }

    /**
     * 读取本地已经存储的账户，整理后返回。
     * 
     * @param context
     * @return
     */
    public List<UserAccount> getAllAccounts(Context context) {
        // Visitor records (type 0) come back with a null name. The result is null while nothing
        // has ever been loaded, and an empty list once a loaded list has been cleared.
        loadAccounts(context);
        if (accounts != null) {
            List<UserAccount> list = new ArrayList<UserAccount>();
            for (AccountRecord r : accounts) {
                UserAccount u = new UserAccount(r.accountType,
                        (r.accountType == 0 ? null : r.accountName));
                list.add(u);
            }
            return list;
        }
        return null;
    }

    /**
     * 保存账户信息，并将该账户设置为默认账户
     * 
     * @param context
     * @param accountName
     * @param accountInfo
     */
    public void saveAccount(Context context, String accountName, JSONObject accountInfo) {
        // Reads the raw key list from the same storage the debug flag selects, decrypting it only
        // when it is not empty.
        String accountsJson;
        if (FunSdkHelper.getInstance().testIsDebug() || !Utils.isSettingsSupported()) {
            accountsJson = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNTS, null);
        } else {
            accountsJson = Settings.System.getString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNTS);
        }

        if (!TextUtils.isEmpty(accountsJson)) {
            accountsJson = AesUtils.decrypt(accountsJson, null);
        }

        boolean needUpdate;
        // The four checks test whether accountName is the only, first, last or a middle item, so a
        // name that is merely a substring of another is still added. Example: "ab" against "abc,x"
        // matches none of them and the list becomes "abc,x,ab".
        if (TextUtils.isEmpty(accountsJson)) {
            needUpdate = true;
            accountsJson = accountName;
        } else if (accountsJson.equals(accountName)
                || accountsJson.startsWith(accountName + ",")
                || accountsJson.endsWith("," + accountName)
                || accountsJson.contains("," + accountName + ",")) {
            needUpdate = false;
        } else {
            needUpdate = true;
            accountsJson += ("," + accountName);
        }

        // The key list is rewritten only when it changed, but the account entry and the default
        // name are always written, so saving an account also makes it the default.
        if (needUpdate) {
            if (FunSdkHelper.getInstance().testIsDebug() || !Utils.isSettingsSupported()) {
                PreferenceHelper.putString(context, PreferenceHelper.KEY_ACCOUNTS, AesUtils.encrypt(accountsJson, null));
            } else {
                Settings.System.putString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNTS, AesUtils.encrypt(accountsJson, null));
            }
        }

        if (FunSdkHelper.getInstance().testIsDebug() || !Utils.isSettingsSupported()) {
            PreferenceHelper.putString(context, accountName, AesUtils.encrypt(JSON.toJSONString(accountInfo), null));
            PreferenceHelper.putString(context, PreferenceHelper.KEY_ACCOUNT_DEF, AesUtils.encrypt(accountName, null));
        } else {
            Settings.System.putString(context.getContentResolver(), accountName, AesUtils.encrypt(JSON.toJSONString(accountInfo), null));
            Settings.System.putString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNT_DEF, AesUtils.encrypt(accountName, null));
        }
    }

    /**
     * While these are non-empty, getUserId and getUserToken return them without querying the
     * provider.
     */
    public void setUserCredentials(String userId, String userToken) {
        this.userId = userId;
        this.userToken = userToken;
    }

    /**
     * 获取默认账户信息
     * 
     * @param context
     * @return
     */
    public UserAccount getDefaultAccount(Context context) {
        // The stored default name is decrypted and matched against the freshly loaded records; a
        // missing default, a default whose record is gone, or an unloaded list all give null.
        loadAccounts(context);
        if (accounts != null) {
            String defAccount;
            if (FunSdkHelper.getInstance().testIsDebug() || !Utils.isSettingsSupported()) {
                defAccount = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNT_DEF, null);
            } else {
                defAccount = Settings.System.getString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNT_DEF);
            }

            if (!TextUtils.isEmpty(defAccount)) {
                defAccount = AesUtils.decrypt(defAccount, null);
            }

            if (!TextUtils.isEmpty(defAccount)) {
                for (AccountRecord r : accounts) {
                    if (TextUtils.equals(defAccount, r.accountName)) {
                        UserAccount u = new UserAccount(r.accountType, (r.accountType == 0 ? null : r.accountName));
                        return u;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 获取指定用户的账户id。
     * 
     * @param context
     * @param userAccount
     * @return
     */
    public String getAccountId(Context context, UserAccount userAccount) {
        // Same lookup and return rules as getAccountToken, returning accountId instead of the
        // token.
        if (userAccount == null) {
            return "";
        }

        loadAccounts(context);
        String accountName = userAccount.getAccountName();
        if (userAccount.getType() == 0) {
            accountName = Utils.getMac();
        }

        if (accounts != null) {
            for (AccountRecord r : accounts) {
                if (TextUtils.equals(r.accountName, accountName)) {
                    return r.accountId;
                }
            }
        }

        return null;
    }

    /**
     * 获取最后登陆的账户，不包括游客账户
     * 
     * @param context
     * @return
     */
    public UserAccount getLatestAccount(Context context) {
        // Picks the non-visitor record with the largest time; on a tie the first one is kept, and
        // a time of 0 or less is never chosen because lastTime starts at 0. Example: times 5, 9, 9
        // pick the first record with 9.
        loadAccounts(context);
        AccountRecord lastAccount = null;
        if (accounts != null) {
            long lastTime = 0;
            for (AccountRecord a : accounts) {
                if (a.accountType != 0 && a.time > lastTime) {
                    lastTime = a.time;
                    lastAccount = a;
                }
            }
        }

        if (lastAccount == null) {
            return null;
        } else {
            UserAccount u = new UserAccount(lastAccount.accountType, (lastAccount.accountType == 0 ? null
                    : lastAccount.accountName));
            return u;
        }
    }

    /**
     * 构建登录请求对象，并返回，用于调用login接口。
     * 
     * 请求参数accountName和userToken均从本地读取。
     * 
     * @param context
     * @param userAccount
     * @return 构建失败，返回null
     */
    public LoginRequest buildLoginRequest(Context context, UserAccount userAccount) {
        // Returns null for a null account, an empty name, or a name with no stored record. Visitor
        // accounts from getAllAccounts have a null name, so they never get a request here.
        if (userAccount == null) {
            return null;
        }
        if (TextUtils.isEmpty(userAccount.getAccountName())) {
            return null;
        }

        loadAccounts(context);
        if (accounts == null) {// 未读取到本地保存的用户账号信息
            return null;
        }

        for (AccountRecord r : accounts) {
            if (TextUtils.equals(r.accountName, userAccount.getAccountName())) {
                // A match yields a TYPE_TOKEN request carrying the stored name and token, with the
                // last field null.
                LoginRequest loginRequest = new LoginRequest(LoginRequest.TYPE_TOKEN, r.accountName, r.token, null);
                return loginRequest;
            }
        }

        // 没有查找到需要的账户
        return null;
    }

    /**
     * 从SettingsStore提取并返回之前存储的默认账户，并转存为新版本格式的账户信息。
     * 
     * @param context
     * @return
     */
    public UserAccount importLegacyAccount(Context context) {
        // Reads only from PreferenceHelper, whatever the debug flag. If decryption fails or gives
        // an empty string, the raw value is kept, so both encrypted and plain legacy values are
        // accepted.
        String accountName = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNT_DEF, null);
        if (!TextUtils.isEmpty(accountName)) {
            try {
                String decrypted = AesUtils.decrypt(accountName, null);
                if (!TextUtils.isEmpty(decrypted)) {
                    accountName = decrypted;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (!TextUtils.isEmpty(accountName)) {
            String accountJson = PreferenceHelper.getString(context, accountName, null);
            if (!TextUtils.isEmpty(accountJson)) {
                try {
                    String decrypted = AesUtils.decrypt(accountJson, null);
                    if (!TextUtils.isEmpty(decrypted)) {
                        accountJson = decrypted;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                try {
                    JSONObject obj = JSON.parseObject(accountJson);
                    if (obj != null) {
                        String accountId = obj.getString("accountId");
                        int accountType = obj.getIntValue("accountType");
                        String token = obj.getString("token");
                        // getLongValue gives 0 when time is absent, and the value is boxed into a
                        // Long for the JSON object below.
                        Long lastTime = obj.getLongValue("time");

                        JSONObject nav = new JSONObject();
                        nav.put("accountName", accountName);
                        nav.put("accountId", accountId);
                        nav.put("accountType", accountType);
                        nav.put("token", token);
                        nav.put("time", lastTime);
                        // saveAccount picks its storage by the current debug flag and marks the
                        // account as default, so with system settings in use an import copies the
                        // preference data there.
                        INSTANCE.saveAccount(context, accountName, nav);

                        UserAccount u = new UserAccount(accountType,
                                (accountType == 0 ? null : accountName));
                        return u;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return null;
    }

    /**
     * 获取用户userId
     *
     * @param context
     * @return
     */
    public String getUserId(Context context) {
        // The provider is queried only while userId is empty; if the provider returns nothing, it
        // stays empty and the next call queries again.
        if (TextUtils.isEmpty(userId)) {
            loadCredentialsFromProvider(context);
        }
        return userId;
    }

    /**
     * 获取userToken
     * 
     * @param context
     * @return
     */
    public String getUserToken(Context context) {
        // Same lazy load as getUserId; one query fills both userId and userToken.
        if (TextUtils.isEmpty(userToken)) {
            loadCredentialsFromProvider(context);
        }
        return userToken;
    }

    public void initialize(Context context) {
        if (initialized) {
            return;
        }
        // Read only once; 0 from an absent key is what makes migrateOldAccounts encrypt the old
        // data.
        if (oldSdkVer == -1) {
            oldSdkVer = PreferenceHelper.getInt(context, PreferenceHelper.KEY_SDK_VER, 0);
        }

        migrateOldAccounts(context);

        // Writing 13 makes later runs read 13 instead of 0, so the migration does not run again.
        if (oldSdkVer != 13) {
            //更新新的版本号
            PreferenceHelper.putInt(context, PreferenceHelper.KEY_SDK_VER, 13);
        }

        // Set last, so an exception earlier in this method leaves initialize able to run again.
        initialized = true;
    }

}
