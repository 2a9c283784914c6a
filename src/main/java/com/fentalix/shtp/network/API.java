/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, and Retrofit generates its
 * implementation through create(). Every method is a POST to a path relative to the Retrofit
 * instance's base URL and returns Call<ResponseBody>. Because of that return type, no response
 * converter runs and the caller receives the raw body, which the callbacks in BaseCallCallback
 * read as text and mostly pass through Des3.decode before parsing JSON. Every method except
 * kcypUploadFile sends one String as the whole request body, so building and encoding that string
 * is left to the caller.
 */
package com.fentalix.shtp.network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 接口
 */
public interface API {

    @POST("login")
    Call<ResponseBody> login(@Body String strValue);

    /**
     * A Call returned by any method here can be executed or enqueued only once, so retrying the
     * same request needs call.clone() or a fresh call to the method.
     */
    @POST("obtainToken")
    Call<ResponseBody> obtainToken(@Body String strValue);

    @POST("getYzm")
    Call<ResponseBody> getYzm(@Body String strValue);

    @FormUrlEncoded
    @POST("kcypUploadFile/query")
    Call<ResponseBody> kcypUploadFile(@FieldMap Map<String, String> params);

    @POST("getVerifyToken")
    Call<ResponseBody> getVerifyToken(@Body String strValue);

    @POST("selectVerRenew")
    Call<ResponseBody> selectVerRenew(@Body String strValue);

    @POST("sendSmsCode")
    Call<ResponseBody> sendSmsCode(@Body String strValue);

    @POST("getPwdCode")
    Call<ResponseBody> getPwdCode(@Body String strValue);

    @POST("updateMm")
    Call<ResponseBody> updateMm(@Body String strValue);

    @POST("sendYzm")
    Call<ResponseBody> sendYzm(@Body String strValue);

    @POST("yzMm")
    Call<ResponseBody> yzMm(@Body String strValue);

    @POST("sendPwdCode")
    Call<ResponseBody> sendPwdCode(@Body String strValue);

    @POST("sendLxfsSms")
    Call<ResponseBody> sendLxfsSms(@Body String strValue);

    @POST("jyYzm")
    Call<ResponseBody> jyYzm(@Body String strValue);

    @POST("signUp")
    Call<ResponseBody> signUp(@Body String strValue);

    @POST("updatePwd")
    Call<ResponseBody> updatePwd(@Body String strValue);

    @POST("saveVehicle")
    Call<ResponseBody> saveVehicle(@Body String strValue);

    @POST("updateAllDetails")
    Call<ResponseBody> updateAllDetails(@Body String strValue);

    @POST("getUser")
    Call<ResponseBody> getUser(@Body String strValue);

    @POST("sendVehicleSms")
    Call<ResponseBody> sendVehicleSms(@Body String strValue);

    @POST("moveVehCount")
    Call<ResponseBody> moveVehCount(@Body String strValue);

    @POST("checkJszLxfsbg")
    Call<ResponseBody> checkJszLxfsbg(@Body String strValue);

    @POST("checkJdcLxfsbg")
    Call<ResponseBody> checkJdcLxfsbg(@Body String strValue);

    @POST("roadUrl")
    Call<ResponseBody> roadUrl(@Body String strValue);

    @POST("vehCount")
    Call<ResponseBody> vehCount(@Body String strValue);

    @POST("relieveVehicle")
    Call<ResponseBody> relieveVehicle(@Body String strValue);

    @POST("vehVioImg")
    Call<ResponseBody> vehVioImg(@Body String strValue);

    @POST("myVeh")
    Call<ResponseBody> myVeh(@Body String strValue);

    @POST("queryRoad")
    Call<ResponseBody> queryRoad(@Body String strValue);

    @POST("getSpjbXxhc")
    Call<ResponseBody> getSpjbXxhc(@Body String strValue);

    @POST("selectIllegalImg")
    Call<ResponseBody> selectIllegalImg(@Body String strValue);

    @POST("getRzResult")
    Call<ResponseBody> getRzResult(@Body String strValue);

    @POST("myDrvNew")
    Call<ResponseBody> myDrvNew(@Body String strValue);

    @POST("getJdcxx")
    Call<ResponseBody> getJdcxx(@Body String strValue);

    /**
     * videoUp and videoUpLocal both post a plain String body and neither uses multipart, so any
     * video content has to be encoded into that string by the caller.
     */
    @POST("videoUp")
    Call<ResponseBody> videoUp(@Body String strValue);

    @POST("updateVersionAnd")
    Call<ResponseBody> updateVersionAnd(@Body String strValue);

    @POST("getPushType")
    Call<ResponseBody> getPushType(@Body String strValue);

    @POST("saveJPushConfig")
    Call<ResponseBody> saveJPushConfig(@Body String strValue);

    @POST("updateJPushConfig")
    Call<ResponseBody> updateJPushConfig(@Body String strValue);

    @POST("getZjzGif")
    Call<ResponseBody> getZjzGif(@Body String strValue);

    @POST("myVio")
    Call<ResponseBody> myVio(@Body String strValue);

    @POST("myVioNew")
    Call<ResponseBody> myVioNew(@Body String strValue);

    @POST("updateXcjlVideo")
    Call<ResponseBody> updateXcjlVideo(@Body String strValue);

    @POST("selectIllegalbyId")
    Call<ResponseBody> selectIllegalbyId(@Body String strValue);

    @POST("getPayCreate")
    Call<ResponseBody> getPayCreate(@Body String strValue);

    @POST("getZfbUrl")
    Call<ResponseBody> getZfbUrl(@Body String strValue);

    @POST("getTotalAmount")
    Call<ResponseBody> getTotalAmount(@Body String strValue);

    @POST("getJpushContent")
    Call<ResponseBody> getJpushContent(@Body String strValue);

    @POST("getJpushDetails")
    Call<ResponseBody> getJpushDetails(@Body String strValue);

    @POST("vehVioCount")
    Call<ResponseBody> vehVioCount(@Body String strValue);

    @POST("updateJpushFk")
    Call<ResponseBody> updateJpushFk(@Body String strValue);

    @POST("videoUpLocal")
    Call<ResponseBody> videoUpLocal(@Body String strValue);

    @POST("setSpjbXxhc")
    Call<ResponseBody> setSpjbXxhc(@Body String strValue);

    @POST("videoCode")
    Call<ResponseBody> videoCode(@Body String strValue);

    @POST("getRecentWfdd")
    Call<ResponseBody> getRecentWfdd(@Body String strValue);

    @POST("getHpzlres")
    Call<ResponseBody> getHpzlres(@Body String strValue);

    @POST("queryPolicyInfos")
    Call<ResponseBody> queryPolicyInfos(@Body String strValue);

    @POST("getUserOrders")
    Call<ResponseBody> getUserOrders(@Body String strValue);

    @POST("updateUser")
    Call<ResponseBody> updateUser(@Body String strValue);

    @POST("updateYhgxs")
    Call<ResponseBody> updateYhgxs(@Body String strValue);

    @POST("getVehicle")
    Call<ResponseBody> getVehicle(@Body String strValue);

    @POST("getUserImg")
    Call<ResponseBody> getUserImg(@Body String strValue);

    @POST("uploadUserImg")
    Call<ResponseBody> uploadUserImg(@Body String strValue);

    @POST("updateJszxx")
    Call<ResponseBody> updateJszxx(@Body String strValue);

    @POST("getJszxx")
    Call<ResponseBody> getJszxx(@Body String strValue);

    @POST("createOrder")
    Call<ResponseBody> createOrder(@Body String strValue);

    @POST("getSysVehDriInfo")
    Call<ResponseBody> getSysVehDriInfo(@Body String strValue);

    @POST("payForOrder")
    Call<ResponseBody> payForOrder(@Body String strValue);

    @POST("getStatesNum")
    Call<ResponseBody> getStatesNum(@Body String strValue);

    @POST("cancelUser")
    Call<ResponseBody> cancelUser(@Body String strValue);

    @POST("getMenuAll")
    Call<ResponseBody> getMenuAll(@Body String strValue);

    @POST("getUpdateMsg")
    Call<ResponseBody> getUpdateMsg(@Body String strValue);

    @POST("getNoticeMsg")
    Call<ResponseBody> getNoticeMsg(@Body String strValue);

    @POST("getDrvPhoto")
    Call<ResponseBody> getDrvPhoto(@Body String strValue);

    @POST("xrfjVio")
    Call<ResponseBody> xrfjVio(@Body String strValue);

    @POST("drvVio")
    Call<ResponseBody> drvVio(@Body String strValue);

    @POST("drvVioZjf")
    Call<ResponseBody> drvVioZjf(@Body String strValue);

    @POST("postVehFk")
    Call<ResponseBody> postVehFk(@Body String strValue);

    @POST("WdcVehJy")
    Call<ResponseBody> WdcVehJy(@Body String strValue);

    @POST("alipayLogin")
    Call<ResponseBody> alipayLogin(@Body String strValue);

    @POST("getSrrzZjlx")
    Call<ResponseBody> getSrrzZjlx(@Body String strValue);

    @POST("updateStatus")
    Call<ResponseBody> updateStatus(@Body String strValue);

    @POST("getHphmHc")
    Call<ResponseBody> getHphmHc(@Body String strValue);

    @POST("getXszDetail")
    Call<ResponseBody> getXszDetail(@Body String strValue);

    @POST("saveBrWdVeh")
    Call<ResponseBody> saveBrWdVeh(@Body String strValue);

    @POST("getBindRecord")
    Call<ResponseBody> getBindRecord(@Body String strValue);

    @POST("updateMyMenu")
    Call<ResponseBody> updateMyMenu(@Body String strValue);

    @POST("MoveVehicle")
    Call<ResponseBody> MoveVehicle(@Body String strValue);

    @POST("updateUserSjhm")
    Call<ResponseBody> updateUserSjhm(@Body String strValue);

    @POST("getRenzheng")
    Call<ResponseBody> getRenzheng(@Body String strValue);

    @POST("getConfig")
    Call<ResponseBody> getConfig(@Body String strValue);

    @POST("getWebsite")
    Call<ResponseBody> getWebsite(@Body String strValue);

    @POST("userShare")
    Call<ResponseBody> userShare(@Body String strValue);

    @POST("getPoiAndroid")
    Call<ResponseBody> getPoiAndroid(@Body String strValue);

    /**
     * getHpzlres and getHpzlresCx, like getRzResult and getElseRzResult, are independent
     * declarations with identical shapes, so changing one path leaves its counterpart untouched.
     */
    @POST("getHpzlresCx")
    Call<ResponseBody> getHpzlresCx(@Body String strValue);

    @POST("getElseRzResult")
    Call<ResponseBody> getElseRzResult(@Body String strValue);

    @POST("getElseToken")
    Call<ResponseBody> getElseToken(@Body String strValue);

    @POST("updateJdcxx")
    Call<ResponseBody> updateJdcxx(@Body String strValue);

    @POST("cancelAccount")
    Call<ResponseBody> cancelAccount(@Body String strValue);

    @POST("getWfclCode")
    Call<ResponseBody> getWfclCode(@Body String strValue);

    @POST("queryXhdInfo")
    Call<ResponseBody> queryXhdInfo(@Body String strValue);

    @POST("queryPolicyInfosAllin")
    Call<ResponseBody> queryPolicyInfosAllin(@Body String strValue);

    @POST("otherZjSrrz")
    Call<ResponseBody> otherZjSrrz(@Body String strValue);

    @POST("getGhsjCode")
    Call<ResponseBody> getGhsjCode(@Body String strValue);

    @POST("saveTrWdVeh")
    Call<ResponseBody> saveTrWdVeh(@Body String strValue);

    @POST("getGnblist")
    Call<ResponseBody> getGnblist(@Body String strValue);

    @POST("jdsbhVio")
    Call<ResponseBody> jdsbhVio(@Body String strValue);

    @POST("jdsbhVioJk")
    Call<ResponseBody> jdsbhVioJk(@Body String strValue);

    @POST("payForOrderByJdsbh")
    Call<ResponseBody> payForOrderByJdsbh(@Body String strValue);

    /**
     * payForOrderByJdsbh and payForOrderByJdsbhTwo are separate endpoints with the same signature;
     * a caller switching between them only changes the target path, not how the body is built.
     */
    @POST("payForOrderByJdsbhTwo")
    Call<ResponseBody> payForOrderByJdsbhTwo(@Body String strValue);

    @POST("ShareApp")
    Call<ResponseBody> ShareApp(@Body String strValue);

    @POST("drvVioCount")
    Call<ResponseBody> drvVioCount(@Body String strValue);

    @POST("drvSur")
    Call<ResponseBody> drvSur(@Body String strValue);

    @POST("zjLogin")
    Call<ResponseBody> zjLogin(@Body String strValue);

    @POST("multAccount")
    Call<ResponseBody> multAccount(@Body String strValue);

    @POST("getAlipayIdKey")
    Call<ResponseBody> getAlipayIdKey(@Body String strValue);

    @POST("MoveVehicleYY")
    Call<ResponseBody> MoveVehicleYY(@Body String strValue);

    @POST("queryVideo")
    Call<ResponseBody> queryVideo(@Body String strValue);

    @POST("delVideo")
    Call<ResponseBody> delVideo(@Body String strValue);

    @POST("vehVio")
    Call<ResponseBody> vehVio(@Body String strValue);

    @POST("xhdUp")
    Call<ResponseBody> xhdUp(@Body String strValue);

    @POST("xrfjVioCount")
    Call<ResponseBody> xrfjVioCount(@Body String strValue);

    @POST("renewPayLogZt")
    Call<ResponseBody> renewPayLogZt(@Body String strValue);

    /**
     * The suffixed payment paths from here down to getPayCreateXrfjWfcl repeat the shape of
     * payForOrder and getPayCreate. Each one is its own declaration, so a change to one does not
     * carry over to the others.
     */
    @POST("payForOrderWfcl")
    Call<ResponseBody> payForOrderWfcl(@Body String strValue);

    @POST("payForOrderXrfjWfcl")
    Call<ResponseBody> payForOrderXrfjWfcl(@Body String strValue);

    @POST("payForWfcl")
    Call<ResponseBody> payForWfcl(@Body String strValue);

    @POST("payForXrfjWfcl")
    Call<ResponseBody> payForXrfjWfcl(@Body String strValue);

    @POST("getPayCreateWfcl")
    Call<ResponseBody> getPayCreateWfcl(@Body String strValue);

    @POST("getPayCreateXrfjWfcl")
    Call<ResponseBody> getPayCreateXrfjWfcl(@Body String strValue);

    @POST("getUserOrdersWfcl")
    Call<ResponseBody> getUserOrdersWfcl(@Body String strValue);

    @POST("getVehHistory")
    Call<ResponseBody> getVehHistory(@Body String strValue);

    @POST("getXcjlNum")
    Call<ResponseBody> getXcjlNum(@Body String strValue);

    @POST("getYjfkUrl")
    Call<ResponseBody> getYjfkUrl(@Body String strValue);

    /**
     * A new endpoint needs another method of this shape. Its return type must stay
     * Call<ResponseBody>, because the callbacks in BaseCallCallback are Callback<ResponseBody> and
     * enqueue only accepts a matching callback.
     */
    @POST("getPageAppNrgl")
    Call<ResponseBody> getPageAppNrgl(@Body String strValue);
}
