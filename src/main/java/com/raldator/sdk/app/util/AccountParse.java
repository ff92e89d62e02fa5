/*
 * Converts account lists to and from JSON with Gson, so text written by listToString reads back
 * through stringToList.
 */
package com.raldator.sdk.app.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldator.sdk.app.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号列表与文本（JSON）互转
 */
public class AccountParse {

    /**
     * Empty or unreadable text gives an empty list.
     */
    public static ArrayList<Account> stringToList(String str) {
        ArrayList<Account> list = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                // The TypeToken keeps the element type that erasure would drop, so entries come
                // back as Account objects.
                list = new Gson().fromJson(str, new TypeToken<ArrayList<Account>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also covers a JSON null, for which Gson gives null; so listToString(null), which writes
        // "null", reads back as an empty list.
        if (list == null) {
            list = new ArrayList<Account>();
        }
        return list;
    }

    public static String listToString(List<Account> list) {
        return new Gson().toJson(list);
    }
}
