/*
 * Keeps login accounts in storage and in a memory cache. Under KEY_ACCOUNTS sits a comma-joined
 * index of account ids, under each id that account's JSON, and under KEY_ACCOUNT_DEF the default
 * id. In debug mode PreferenceHelper holds these, otherwise Settings.System holds them, encrypted
 * with AesUtils. initAccounts rebuilds the FunAccount list only when the stored index differs from
 * the cached mAccountNames. Most lookups call it first, but getAccountId and getAccountToken read
 * the cache as it stands. A separate MAC user id and token are read lazily from a content provider
 * or set from an online result.
 */
package com.obrilor.sdk.internal;

import tv.fun.flashcards.paysdk.FunConstants;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.internal.bean.request.LoginRequest;
import com.obrilor.sdk.util2.AesUtils;
import com.obrilor.sdk.utils.PreferenceHelper;
import com.obrilor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public enum UserAccountHelper {
    INSTANCE;

    /**
     * Index string that mAccounts was last built from, used to skip rebuilding when storage is
     * unchanged.
     */
    private String mAccountNames;
    private List<FunAccount> mAccounts;

    private String macAccountId;
    private String macAccountToken;

    /**
     * In-memory form of one stored account JSON. type 0 marks an account keyed by the device MAC
     * rather than a name.
     */
    public static class FunAccount {
        public String accountName;
        public int type;
        public String accountId;
        public String token;
        public long time;
    }

    // ***************************************************************************
    // ***** 保存账号信息
    // ***************************************************************************

    /**
     * 保存账号信息
     *
     * @param context   app context
     * @param accountId 账号别名
     * @param json      账号信息
     */
    public void saveAccount(Context context, String accountId, JSONObject json) {
        // Reads the current index from the same store and in the same form as getAllAccountNames.
        String accountNames;
        if (FunSdkHelper.getInstance().testIsDebug()) {
            accountNames = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNTS, null);
        } else {
            accountNames = Settings.System.getString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNTS);
            if (!TextUtils.isEmpty(accountNames)) {
                accountNames = AesUtils.decrypt(accountNames, null);
            }
        }

        boolean needSave = false;
        // The id is appended only if it is not already a whole entry. For example, index "a,b"
        // with id "b" matches endsWith(",b") and is left alone. Index "ab" with id "a" matches
        // none of the four tests, so it becomes "ab,a", and a prefix is not mistaken for an entry.
        if (TextUtils.isEmpty(accountNames)) {
            accountNames = accountId;
            needSave = true;
        } else if (!(accountNames.equals(accountId)
                || accountNames.startsWith(accountId + ",")
                || accountNames.endsWith("," + accountId)
                || accountNames.contains("," + accountId + ","))) {
            accountNames = accountNames + "," + accountId;
            needSave = true;
        }

        // The index is written back only when it changed. The account JSON and the default id
        // below are written every time.
        if (needSave) {
            if (FunSdkHelper.getInstance().testIsDebug()) {
                PreferenceHelper.putString(context, PreferenceHelper.KEY_ACCOUNTS, accountNames);
            } else {
                Settings.System.putString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNTS, AesUtils.encrypt(accountNames, null));
            }
        }

        if (FunSdkHelper.getInstance().testIsDebug()) {
            PreferenceHelper.putString(context, accountId, JSON.toJSONString(json));
            PreferenceHelper.putString(context, PreferenceHelper.KEY_ACCOUNT_DEF, accountId);
        } else {
            Settings.System.putString(context.getContentResolver(), accountId, AesUtils.encrypt(JSON.toJSONString(json), null));
            Settings.System.putString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNT_DEF, AesUtils.encrypt(accountId, null));
        }
        // Clearing the cached index forces initAccounts to rebuild even when the index is
        // unchanged, so new JSON saved for an existing id is reloaded.
        mAccountNames = null;
        initAccounts(context);
    }

    // ***************************************************************************
    // ***** 获取账号信息
    // ***************************************************************************
    private String getAllAccountNames(Context context) {
        String allAccountNames;
        if (FunSdkHelper.getInstance().testIsDebug()) {
            allAccountNames = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNTS, null);
        } else {
            allAccountNames = Settings.System.getString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNTS);
            if (!TextUtils.isEmpty(allAccountNames)) {
                allAccountNames = AesUtils.decrypt(allAccountNames, null);
            }
        }
        return allAccountNames;
    }

    private void initAccounts(Context context) {
        String allAccountNames = getAllAccountNames(context);
        // An empty index empties any loaded list but leaves mAccounts null if nothing was loaded
        // yet, which makes callers such as getAllAccounts return null instead of an empty list.
        if (TextUtils.isEmpty(allAccountNames)) {
            if (mAccounts != null) {
                mAccounts.clear();
            }
            return;
        }

        if (mAccounts != null && TextUtils.equals(mAccountNames, allAccountNames)) {
            return;
        }

        // Ids are taken in index order, which is the order they were first saved.
        String[] accountIds = allAccountNames.split(",");
        Utils.getMac();
        List<FunAccount> list = new ArrayList<>();
        for (String key : accountIds) {
            String json;
            if (FunSdkHelper.getInstance().testIsDebug()) {
                json = PreferenceHelper.getString(context, key, null);
            } else {
                json = Settings.System.getString(context.getContentResolver(), key);
                json = AesUtils.decrypt(json, null);
            }
            // An entry whose JSON fails to parse is printed and skipped, and the remaining ids
            // still load. A null parse result is skipped too.
            try {
                JSONObject jsonObject = JSONObject.parseObject(json);
                if (jsonObject != null) {
                    FunAccount account = new FunAccount();
                    // 账号id
                    account.accountId = jsonObject.getString("accountId");
                    account.accountName = jsonObject.getString("accountName");
                    // 账号类型
                    account.type = jsonObject.getIntValue("accountType");
                    // 账号token
                    account.token = jsonObject.getString("token");
                    // 记录更新时间
                    account.time = jsonObject.getLongValue("time");
                    list.add(account);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The list is replaced as a whole, not changed in place, and the index it came from is
        // recorded for the check above.
        mAccountNames = allAccountNames;
        mAccounts = list;
    }

    /**
     * Returns the first cached account whose accountName equals the argument, or null.
     */
    public FunAccount getAccount(Context context, String accountName) {
        initAccounts(context);
        if (mAccounts != null) {
            for (FunAccount account : mAccounts) {
                if (TextUtils.equals(account.accountName, accountName)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * A null account gives "", while no match gives null. For type 0 the device MAC is used as the
     * name to look up. The cache is not refreshed here, so the result is null until another method
     * has loaded it.
     */
    public String getAccountId(UserAccount account) {
        if (account == null) {
            return "";
        }
        String accountName = account.getAccountName();
        if (account.getType() == 0) {
            accountName = Utils.getMac();
        }
        if (mAccounts != null) {
            for (FunAccount funAccount : mAccounts) {
                if (TextUtils.equals(funAccount.accountName, accountName)) {
                    return funAccount.accountId;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup rules as getAccountId, but it returns the stored token.
     */
    public String getAccountToken(UserAccount account) {
        if (account == null) {
            return "";
        }
        String accountName = account.getAccountName();
        if (account.getType() == 0) {
            accountName = Utils.getMac();
        }
        if (mAccounts != null) {
            for (FunAccount funAccount : mAccounts) {
                if (TextUtils.equals(funAccount.accountName, accountName)) {
                    return funAccount.token;
                }
            }
        }
        return null;
    }

    // ***************************************************************************
    // ***** api
    // ***************************************************************************
    public List<UserAccount> getAllAccounts(Context context) {
        initAccounts(context);
        if (mAccounts != null) {
            List<UserAccount> list = new ArrayList<UserAccount>();
            for (FunAccount account : mAccounts) {
                list.add(new UserAccount(account.type, account.type == 0 ? null : account.accountName));
            }
            return list;
        }
        return null;
    }

    /**
     * The stored default value is compared with each account's accountName, and the first match is
     * returned.
     */
    public UserAccount getDefAccount(Context context) {
        initAccounts(context);
        if (mAccounts != null) {
            String accountName;
            if (FunSdkHelper.getInstance().testIsDebug()) {
                accountName = PreferenceHelper.getString(context, PreferenceHelper.KEY_ACCOUNT_DEF, null);
            } else {
                accountName = Settings.System.getString(context.getContentResolver(), PreferenceHelper.KEY_ACCOUNT_DEF);
                accountName = TextUtils.isEmpty(accountName) ? accountName : AesUtils.decrypt(accountName, null);
            }
            if (!TextUtils.isEmpty(accountName)) {
                for (FunAccount account : mAccounts) {
                    if (TextUtils.equals(accountName, account.accountName)) {
                        return new UserAccount(account.type, account.type == 0 ? null : account.accountName);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Chooses the non-zero-type account with the largest time. Because the comparison is strict,
     * ties keep the earlier one in index order, and entries with time 0 or less are never chosen.
     * For example, times 5, 9, 9 select the second entry.
     */
    public UserAccount getLastPhoneAccount(Context context) {
        initAccounts(context);
        FunAccount lastPhoneAccount = null;
        if (mAccounts != null) {
            long time = 0;
            for (FunAccount account : mAccounts) {
                if (account.type != 0) {
                    if (account.time > time) {
                        time = account.time;
                        lastPhoneAccount = account;
                    }
                }
            }
        }
        if (lastPhoneAccount != null) {
            return new UserAccount(lastPhoneAccount.type, lastPhoneAccount.type == 0 ? null : lastPhoneAccount.accountName);
        }
        return null;
    }

    /**
     * Builds a token login request from the cached token of the account whose name matches. It
     * returns null for a missing name or no match.
     */
    public LoginRequest getLoginRequest(Context context, UserAccount userAccount) {
        if (userAccount == null || TextUtils.isEmpty(userAccount.getAccountName())) {
            return null;
        }
        initAccounts(context);
        if (mAccounts != null) {
            for (FunAccount account : mAccounts) {
                if (TextUtils.equals(account.accountName, userAccount.getAccountName())) {
                    return new LoginRequest(LoginRequest.TYPE_TOKEN, account.accountName, account.token, null);
                }
            }
        }
        return null;
    }

    // ***************************************************************************
    // ***** MAC
    // ***************************************************************************

    private void initMacUserInfo(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FunConstants.URI_HOSTS,
                    new String[]{
                            "obrilor_userid",
                            "obrilor_token"}
                    , null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                macAccountId = cursor.getString(0);
                macAccountToken = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Queries the provider on each call while the id is empty, and uses the cached value once it
     * is set.
     */
    public String getMacUserId(Context context) {
        if (TextUtils.isEmpty(macAccountId)) {
            initMacUserInfo(context);
        }
        return macAccountId;
    }

    public String getMacUserToken(Context context) {
        if (TextUtils.isEmpty(macAccountToken)) {
            initMacUserInfo(context);
        }
        return macAccountToken;
    }

    /**
     * Values set here make the getters skip the provider query for as long as they are non-empty.
     */
    public void initMacUserInfoFromOnline(String userId, String token) {
        this.macAccountId = userId;
        this.macAccountToken = token;
    }
}
