/*
 * Holds the extra-package items of a topic, parsed from a fastjson array. parseData turns each
 * array element into an UpPackageItemBean with fastjson's toJavaList and wraps the resulting list.
 * clone gives a new holder whose list is a fresh ArrayList over the same item objects. Because the
 * items are mutable beans, changing a field through one copy shows in the other.
 */
package tv.fun.flashcards.bean;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The extra packages of a topic (topic/getUpPackage); lock "1" means not bought yet.
 */
public class UpPackageList implements Cloneable {
    /**
     * Starts as an empty ArrayList, so a new holder never returns null from getList. setList
     * replaces it with whatever it is given, null included.
     */
    private List<UpPackageItemBean> list = new ArrayList<>();

    public UpPackageList() {
    }

    /**
     * One item per element of data.
     */
    public static UpPackageList parseData(JSONArray data) {
        // data must not be null, because toJavaList is called on it directly. An empty array gives
        // an empty list.
        UpPackageList ret = new UpPackageList();
        ret.setList(data.toJavaList(UpPackageItemBean.class));
        return ret;
    }

    /**
     * A copy with its own list of the same items.
     */
    @Override
    public UpPackageList clone() {
        UpPackageList ret = new UpPackageList();
        // Only the list is copied: adding or removing items in the clone leaves this holder alone.
        // If list was set to null, the ArrayList copy constructor throws NullPointerException.
        ret.setList(new ArrayList<>(list));
        return ret;
    }

    public List<UpPackageItemBean> getList() {
        return list;
    }

    public void setList(List<UpPackageItemBean> list) {
        this.list = list;
    }

    /**
     * Every field is a String, prices and lock included. The public no-argument constructor and
     * the setters let fastjson fill a bean property by property.
     */
    public static class UpPackageItemBean {
        private String description;
        private String id;
        private String image;
        private String lock;
        private String name;
        private String originalPrice;
        private String price;
        private String prompt;
        private String type;

        public UpPackageItemBean() {
        }

        /**
         * The arguments follow the field order, which is alphabetical. They all share one type, so
         * passing two of them in swapped order still compiles.
         */
        public UpPackageItemBean(String description, String id, String image, String lock, String name, String originalPrice, String price, String prompt, String type) {
            this.description = description;
            this.id = id;
            this.image = image;
            this.lock = lock;
            this.name = name;
            this.originalPrice = originalPrice;
            this.price = price;
            this.prompt = prompt;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLock() {
            return lock;
        }

        public void setLock(String lock) {
            this.lock = lock;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
