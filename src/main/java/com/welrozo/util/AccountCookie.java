/*
 * Holds one saved login (account, optional password, last logon time and an integer type) and
 * converts it to and from org.json objects. parseAccounts reads a JSON array string and runs
 * parseAccount on each element. Each JSONException is rethrown unchecked as a RuntimeException, so
 * callers get no partial result.
 */
package com.welrozo.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCookie {
    private String account;
    private String password;
    private long lastLogon;
    /**
     * Stays 0 when parseAccount reads JSON without a "type" key.
     */
    private int type = 0;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setLastLogon(long lastLogon) {
        this.lastLogon = lastLogon;
    }

    public long getLastLogon() {
        return lastLogon;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("type", type);
            // A null password is left out of the JSON, and parseAccount only reads it when the key
            // exists, so a null password round-trips as null.
            if (password != null) {
                json.put("password", password);
            }
            json.put("lastLogon", lastLogon);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static AccountCookie parseAccount(JSONObject json) {
        AccountCookie account = new AccountCookie();

        try {
            // "account" and "lastLogon" are required; if either is missing the JSONException
            // becomes a RuntimeException.
            account.setAccount(json.getString("account"));
            if (json.has("password"))
                account.setPassword(json.getString("password"));
            if (json.has("type")) {
                account.setType(json.getInt("type"));
            }
            account.setLastLogon(json.getLong("lastLogon"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return account;
    }

    public static List<AccountCookie> parseAccounts(String strAccounts) {
        List<AccountCookie> list = new ArrayList<AccountCookie>();
        try {
            // A malformed string or an element that is not an object aborts the whole parse
            // instead of skipping that entry.
            JSONArray jsArray = new JSONArray(strAccounts);

            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject jsobject = jsArray.getJSONObject(i);
                list.add(parseAccount(jsobject));
            }
            return list;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
