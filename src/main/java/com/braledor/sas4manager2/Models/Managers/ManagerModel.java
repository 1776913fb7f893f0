/*
 * Carries a manager's settings in both directions. Gson fills Data from the "data" object when the
 * editor loads, and the same object, once changed through its setters, is written back under the
 * same JSON keys. setData lets a caller attach a Data that was built without loading. Because Data
 * is not static, it must be created through an existing ManagerModel, as model.new Data(). The
 * getters and setters only read and write fields, with no check or conversion, so values go out
 * exactly as the caller set them.
 */
package com.braledor.sas4manager2.Models.Managers;

import com.google.gson.annotations.SerializedName;

/**
 * A manager's settings as the editor loads and sends them. Data is an inner class: the editor makes an empty one
 * for a new manager. Numbers typed into text fields (counts, amounts) are kept as text; flags are 1 or 0.
 */
public class ManagerModel {

    /**
     * This stays null until Gson fills it or setData is called, so getData returns null before
     * then.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * This replaces the whole Data, and no field of the earlier one is kept.
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Every field is either boxed or a String, so an unset field is null rather than 0 or false.
     * That keeps a value left unset apart from a flag set to 0.
     */
    public class Data {
        @SerializedName("username")
        private String username;
        /**
         * The caller sets this before sending, and this class neither hashes nor checks it.
         */
        @SerializedName("password")
        private String password;
        /**
         * The Integer flags are enabled, requires_2fa and the four limit_ switches.
         */
        @SerializedName("enabled")
        private Integer enabled;
        /**
         * The ids are Integer, so a missing one is null. Nothing here checks that an id matches a
         * known group or manager.
         */
        @SerializedName("acl_group_id")
        private Integer aclGroupId;
        @SerializedName("parent_id")
        private Integer parentId;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;
        @SerializedName("company")
        private String company;
        @SerializedName("email")
        private String email;
        @SerializedName("phone")
        private String phone;
        @SerializedName("city")
        private String city;
        @SerializedName("address")
        private String address;
        @SerializedName("notes")
        private String notes;
        @SerializedName("subscriber_prefix")
        private String subscriberPrefix;
        @SerializedName("subscriber_suffix")
        private String subscriberSuffix;
        /**
         * max_users, debt_limit and discount_rate are text, so parse them before comparing. For
         * example, "10" sorts before "9" as a string even though it is larger as a number.
         */
        @SerializedName("max_users")
        private String maxUsers;
        /**
         * site_id is the only Integer among these settings.
         */
        @SerializedName("site_id")
        private Integer siteId;
        @SerializedName("debt_limit")
        private String debtLimit;
        @SerializedName("discount_rate")
        private String discountRate;
        /**
         * This text is passed through unchanged.
         */
        @SerializedName("mikrotik_addresslist")
        private String mikrotikAddresslist;
        /**
         * This is one of the Integer flags, so set it to 1 or 0.
         */
        @SerializedName("requires_2fa")
        private Integer requires2fa;
        @SerializedName("admin_notes")
        private String adminNotes;
        /**
         * Each limit flag pairs with the count below it by key name: limit_delete with
         * limit_delete_count, and the same for profile change, MAC change and rename.
         */
        @SerializedName("limit_delete")
        private Integer limitDelete;
        /**
         * The count is text even when its flag is 0, and this class neither clears it nor checks
         * it.
         */
        @SerializedName("limit_delete_count")
        private String limitDeleteCount;
        @SerializedName("limit_profile_change")
        private Integer limitProfileChange;
        @SerializedName("limit_profile_change_count")
        private String limitProfileChangeCount;
        @SerializedName("limit_mac_change")
        private Integer limitMacChange;
        @SerializedName("limit_mac_change_count")
        private String limitMacChangeCount;
        @SerializedName("limit_rename")
        private Integer limitRename;
        @SerializedName("limit_rename_count")
        private String limitRenameCount;

        /**
         * Like the other getters, this returns the stored field as is and may return null.
         */
        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Integer getEnabled() {
            return enabled;
        }

        /**
         * A null here leaves the flag unset, and Gson's default settings leave null fields out
         * when writing JSON.
         */
        public void setEnabled(Integer enabled) {
            this.enabled = enabled;
        }

        public Integer getAclGroupId() {
            return aclGroupId;
        }

        public void setAclGroupId(Integer aclGroupId) {
            this.aclGroupId = aclGroupId;
        }

        public Integer getParentId() {
            return parentId;
        }

        public void setParentId(Integer parentId) {
            this.parentId = parentId;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getSubscriberPrefix() {
            return subscriberPrefix;
        }

        public void setSubscriberPrefix(String subscriberPrefix) {
            this.subscriberPrefix = subscriberPrefix;
        }

        public String getSubscriberSuffix() {
            return subscriberSuffix;
        }

        public void setSubscriberSuffix(String subscriberSuffix) {
            this.subscriberSuffix = subscriberSuffix;
        }

        public String getMaxUsers() {
            return maxUsers;
        }

        /**
         * This stores the text as given, without checking that it is a number, so "abc" is kept
         * and sent as it is.
         */
        public void setMaxUsers(String maxUsers) {
            this.maxUsers = maxUsers;
        }

        public Integer getSiteId() {
            return siteId;
        }

        /**
         * Setting this to null clears the site, and Gson's default settings then leave the key out
         * when writing.
         */
        public void setSiteId(Integer siteId) {
            this.siteId = siteId;
        }

        public String getDebtLimit() {
            return debtLimit;
        }

        public void setDebtLimit(String debtLimit) {
            this.debtLimit = debtLimit;
        }

        public String getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(String discountRate) {
            this.discountRate = discountRate;
        }

        public String getMikrotikAddresslist() {
            return mikrotikAddresslist;
        }

        public void setMikrotikAddresslist(String mikrotikAddresslist) {
            this.mikrotikAddresslist = mikrotikAddresslist;
        }

        public Integer getRequires2fa() {
            return requires2fa;
        }

        /**
         * This takes the same 1-or-0 Integer as the other flags, with no check on the value.
         */
        public void setRequires2fa(Integer requires2fa) {
            this.requires2fa = requires2fa;
        }

        public String getAdminNotes() {
            return adminNotes;
        }

        public void setAdminNotes(String adminNotes) {
            this.adminNotes = adminNotes;
        }

        public Integer getLimitDelete() {
            return limitDelete;
        }

        public void setLimitDelete(Integer limitDelete) {
            this.limitDelete = limitDelete;
        }

        public String getLimitDeleteCount() {
            return limitDeleteCount;
        }

        /**
         * This stores the count text as given, without trimming it or checking that it is a
         * number.
         */
        public void setLimitDeleteCount(String limitDeleteCount) {
            this.limitDeleteCount = limitDeleteCount;
        }

        public Integer getLimitProfileChange() {
            return limitProfileChange;
        }

        public void setLimitProfileChange(Integer limitProfileChange) {
            this.limitProfileChange = limitProfileChange;
        }

        public String getLimitProfileChangeCount() {
            return limitProfileChangeCount;
        }

        public void setLimitProfileChangeCount(String limitProfileChangeCount) {
            this.limitProfileChangeCount = limitProfileChangeCount;
        }

        public Integer getLimitMacChange() {
            return limitMacChange;
        }

        public void setLimitMacChange(Integer limitMacChange) {
            this.limitMacChange = limitMacChange;
        }

        public String getLimitMacChangeCount() {
            return limitMacChangeCount;
        }

        public void setLimitMacChangeCount(String limitMacChangeCount) {
            this.limitMacChangeCount = limitMacChangeCount;
        }

        public Integer getLimitRename() {
            return limitRename;
        }

        public void setLimitRename(Integer limitRename) {
            this.limitRename = limitRename;
        }

        public String getLimitRenameCount() {
            return limitRenameCount;
        }

        /**
         * This is the last of the four limit counts and follows the same rule: the text is stored
         * unchecked, whatever limit_rename holds.
         */
        public void setLimitRenameCount(String limitRenameCount) {
            this.limitRenameCount = limitRenameCount;
        }
    }
}
