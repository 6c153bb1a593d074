/*
 * Typed getters and setters over one private SharedPreferences file named by the caller, holding
 * login, profile, home address, location and app flags. The constructor opens the file and creates
 * one Editor that every setter reuses. Each setter puts a single key and commits at once, so the
 * value is on disk when the call returns. Getters return the stored value, or a default chosen for
 * each key when that key is absent.
 */
package com.calvemex.community.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharePreferenceUtil {
    /**
     * Both handles are bound to the same file for the object's life.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharePreferenceUtil(Context context, String filePath) {

        // MODE_PRIVATE keeps the file readable only by this app; opening the same filePath again
        // returns the same stored data.
        sp = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
        // This single Editor collects changes from all setters; because each setter commits right
        // away, nothing is left pending between calls.
        editor = sp.edit();
    }

    /**
     * Removes every key in this file, including IP, both tokens and every flag, so each getter
     * falls back to its default afterwards.
     */
    public void clear() {
          editor.clear();
          editor.commit();
    }
    public String getIp() {
        // When no IP was saved, the built-in host name is returned.
        return sp.getString("IP", "api.community.example");
    }

    /**
     * Stored as a string set, so duplicates collapse and order is lost: {a, b, a} is saved as two
     * entries. llkeys must be non-null, since its length is read.
     */
    public void setLLSdkKeys(String[] llkeys) {
        Set<String> set = new HashSet<>();
        for (int i=0; i<llkeys.length; i++) {
            set.add(llkeys[i]);
        }

        editor.putStringSet("llkeys", set);
        editor.commit();
    }

    public String[] getLLSdkKeys() {
        // Returns an empty array, never null, when no set was saved; element order follows the
        // set's iteration.
        Set<String> set = sp.getStringSet("llkeys", null);
        String[] llKeys = new String[set != null ? set.size() : 0];
        if (set != null) set.toArray(llKeys);
        return llKeys;
    }

    public void setIp(String ip) {
        editor.putString("IP", ip);
        editor.commit();
    }

    /**
     * UID here and userId below are separate keys, and both default to empty.
     */
    public String getUid() {
        return sp.getString("UID", "");
    }

    public void setUid(String uid) {
        editor.putString("UID", uid);
        editor.commit();
    }

    /**
     * The key TOKEN is distinct from the token key used by getAccessToken, because keys are
     * case-sensitive; the two values are stored separately.
     */
    public String getToken() {
        return sp.getString("TOKEN", "");
    }

    public void setToken(String token) {
        editor.putString("TOKEN", token);
        editor.commit();
    }

    /**
     * Private reader for the flag that setIS_PUSH writes; an absent key means false.
     */
    private boolean getIS_PUSH() {
        return sp.getBoolean("IS_PUSH", false);
    }

    public void setIS_PUSH(boolean IS_PUSH) {
        editor.putBoolean("IS_PUSH", IS_PUSH);
        editor.commit();
    }
    /**
     * An absent key reads as false, including after clear().
     */
    public boolean getLoginState(){
        return  sp.getBoolean("loginState",false);
    }
    public void setLoginState(boolean loginState){
        editor.putBoolean("loginState",loginState);
        editor.commit();
    }

    /**
     * Writes the same isFirst key that getisFirst reads, whose default is true.
     */
    public void setIsFirst(boolean isFirst) {
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    public String getPushAilas() {
        return sp.getString("ailas", "");
    }

    public void setPushAilas(String ailas) {
        editor.putString("ailas", ailas);
        editor.commit();
    }

    /**
     * Returns a boxed Boolean; an absent push key reads as true, unlike IS_PUSH, which defaults to
     * false.
     */
    public Boolean getPushFlag() {
        return sp.getBoolean("push", true);
    }

    public void setPushFlag(boolean pushFlag) {
        editor.putBoolean("push", pushFlag);
        editor.commit();
    }
    public boolean getisFirst(){
        return sp.getBoolean("isFirst",true);
    }
    public String getUserId() {
        return sp.getString("userId", "");
    }

    public void setUserId(String userId) {
        editor.putString("userId", userId);
        editor.commit();
    }
    public String getUserName() {
        return sp.getString("userName","");
    }

    public void setUserName(String userName) {
        editor.putString("userName", userName);
        editor.commit();
    }

    public String getPsw() {
        return sp.getString("psw","");
    }

    public void setPsw(String psw) {
        editor.putString("psw", psw);
        editor.commit();
    }

    public String getRealName() {
        return sp.getString("realName","");
    }

    public void setRealName(String realName) {
        editor.putString("realName", realName);
        editor.commit();
    }
    public String getIdNum() {
        return sp.getString("idNum","");
    }

    public void setIdNum(String idNum) {
        editor.putString("idNum", idNum);
        editor.commit();
    }
    public String getMobilePhone() {
        return sp.getString("mobilePhone","");
    }

    /**
     * Profile strings such as phone, email and birthday all default to empty when never saved.
     */
    public void setMobilePhone(String mobilePhone) {
        editor.putString("mobilePhone", mobilePhone);
        editor.commit();
    }
    public String getEmail() {
        return sp.getString("email","");
    }

    public void setEmail(String email) {
        editor.putString("email", email);
        editor.commit();
    }
    public String getPetname() {
        return sp.getString("petname","");
    }

    public void setPetname(String petname) {
        editor.putString("petname", petname);
        editor.commit();
    }
    public String getGender() {
        // An absent gender reads as the string 1, not as empty.
        return sp.getString("gender","1");
    }

    public void setGender(String gender) {
        editor.putString("gender", gender);
        editor.commit();
    }
    public String getBirthday() {
        return sp.getString("birthday","");
    }

    public void setBirthday(String birthday) {
        editor.putString("birthday", birthday);
        editor.commit();
    }

    public String getIdCard() {
        return sp.getString("idCard","");
    }

    public void setIdCard(String idCard) {
        editor.putString("idCard", idCard);
        editor.commit();
    }
    /**
     * Integer keys such as this one default to 0 when absent.
     */
    public int getMasterAccount() {
        return sp.getInt("masterAccount",0);
    }

    public void setMasterAccount(int masterAccount) {
        editor.putInt("masterAccount", masterAccount);
        editor.commit();
    }
    public String getIntroduce() {
        return sp.getString("introduce","");
    }

    public void setIntroduce(String introduce) {
        editor.putString("introduce", introduce);
        editor.commit();
    } public String getHeadUrl() {
        return sp.getString("headUrl","");
    }

    public void setHeadUrl(String headUrl) {
        editor.putString("headUrl", headUrl);
        editor.commit();
    }
    /**
     * Kept as a string that defaults to empty, so callers cannot tell an unsaved flag from one
     * saved as empty.
     */
    public String getCertificationFlag() {
        return sp.getString("certificationFlag","");
    }

    public void setCertificationFlag(String certificationFlag) {
        editor.putString("certificationFlag", certificationFlag);
        editor.commit();
    }
    /**
     * Home location fields share the user_place_ prefix, except hourseNum and carport, which use
     * bare keys.
     */
    public String getPhase() {
        return sp.getString("user_place_phase","");
    }

    public void setPhase(String phase) {
        editor.putString("user_place_phase", phase);
        editor.commit();
    }
    public String getFloor() {
        return sp.getString("user_place_floor","");
    }

    public void setFloor(String floor) {
        editor.putString("user_place_floor", floor);
        editor.commit();
    }
    public String getUnit() {
        return sp.getString("user_place_unit","");
    }

    public void setUnit(String unit) {
        editor.putString("user_place_unit", unit);
        editor.commit();
    }
    public String getFloorNum() {
        return sp.getString("user_place_floorNum","");
    }

    public void setFloorNum(String floorNum) {
        editor.putString("user_place_floorNum", floorNum);
        editor.commit();
    }
    public String getRoomNum() {
        return sp.getString("user_place_room_number","");
    }

    public void setRoomNum(String roomNum) {
        editor.putString("user_place_room_number", roomNum);
        editor.commit();
    }
    public String getHourseNum() {
        return sp.getString("hourseNum","");
    }

    public void setHourseNum(String hourseNum) {
        editor.putString("hourseNum", hourseNum);
        editor.commit();
    }
    public String getFloorSpace() {
        return sp.getString("user_place_floorSpace","");
    }

    public void setFloorSpace(String floorSpace) {
        editor.putString("user_place_floorSpace", floorSpace);
        editor.commit();
    }
    public String getCarport() {
        return sp.getString("carport","");
    }

    public void setCarport(String carport) {
        editor.putString("carport", carport);
        editor.commit();
    }
    public String getCityName() {
        return sp.getString("cityName","");
    }

    public void setCityName(String cityName) {
        editor.putString("cityName", cityName);
        editor.commit();
    }
    /**
     * City, cell, region and house codes are ints that default to 0, paired with string names that
     * default to empty.
     */
    public int getCityCode() {
        return sp.getInt("cityCode",0);
    }

    public void setCityCode(int cityCode) {
        editor.putInt("cityCode", cityCode);
        editor.commit();
    }
    public String getCellName() {
        return sp.getString("cellName","");
    }

    public void setCellName(String cellName) {
        editor.putString("cellName", cellName);
        editor.commit();
    } public int getCellCode() {
        return sp.getInt("cellCode",0);
    }

    public void setCellCode(int cellCode) {
        editor.putInt("cellCode", cellCode);
        editor.commit();
    }
    public int getRegionId() {
        return sp.getInt("regionId",0);
    }

    public void setRegionId(int regionId) {
        editor.putInt("regionId", regionId);
        editor.commit();
    }
    public String getRegionName() {
            return sp.getString("regionName","");
    }
    public void setRegionName(String regionName) {
        editor.putString("regionName", regionName);
        editor.commit();
    }
    public int getHouseId() {
        return sp.getInt("houseId",0);
    }

    public void setHouseId(int houseId) {
        editor.putInt("houseId", houseId);
        editor.commit();
    }
    public String getHouseName() {
        return sp.getString("houseName","");
    }

    public void setHouseName(String houseName) {
        editor.putString("houseName", houseName);
        editor.commit();
    }
    /**
     * Reads true until setPopCertifi has run once; afterwards it reads false until clear() removes
     * the key.
     */
    public Boolean getPopCertifi(){
          return sp.getBoolean("popCertifi",true);
    }
    /**
     * Takes no argument and always stores false, so this method can only turn the flag off.
     */
    public void setPopCertifi(){
         editor.putBoolean("popCertifi",false);
         editor.commit();
    }
    public String getVerificationCode() {
        // An absent key returns the four-letter string null, not a null reference, so callers must
        // compare text.
        return sp.getString("verificationCode", "null");
    }

    public void setVerificationCode(String code){
        editor.putString("verificationCode", code);
        editor.commit();
    }
    public String getAddress() {
        // As with getVerificationCode, the default is the text null rather than a null reference.
        return sp.getString("address", "null");
    }

    public void setAddress(String address){
        editor.putString("address", address);
        editor.commit();
    }
    public String getAccessToken(){
        return sp.getString("token", "");
    }
    public void setAccessToken(String token){
        editor.putString("token", token);
        editor.commit();
    }

    public boolean getRemenberPwd(){
        // Defaults to true, so the option reads as on until setRemenberPwd(false) is stored.
        return sp.getBoolean("remenberPwd", true);
    }

    public void setRemenberPwd(boolean check){
        editor.putBoolean("remenberPwd", check);
        editor.commit();
    }
}
