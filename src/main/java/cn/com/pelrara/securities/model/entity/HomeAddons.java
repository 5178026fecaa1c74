/*
 * Describes one extra home-page service and builds a list of them from a JSON array, copying four
 * string fields from each element in array order. Being Serializable, instances can be put into
 * intents or bundles.
 */
package cn.com.pelrara.securities.model.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页扩展服务
 */
public class HomeAddons implements Serializable {
    public String id;
    public String name;
    public String description;
    public String address;//服务页面地址

    public static ArrayList<HomeAddons> getHomeAddonList(JSONArray array) {
        ArrayList<HomeAddons> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            HomeAddons addon = new HomeAddons();
            // optString returns "" for a missing key, so absent fields become empty strings, not
            // null.
            addon.id = item.optString("id");
            addon.name = item.optString("name");
            addon.description = item.optString("description");
            addon.address = item.optString("address");
            list.add(addon);
        }
        return list;
    }
}
