/*
 * Requests one page of notice entries and hands the outcome to an InterAppNrgls callback.
 * getAppNrgl sends pageNum and pageSize as the request body, and the success handler parses the
 * response with Gson into PageAppNrglVo. A failed call, a null parse result and an empty or null
 * list all end the same way: the callback receives (null, false).
 */
package com.fentalix.shtp.mode;

import android.content.Context;

import com.google.gson.Gson;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.vo.PageAppNrglVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述:我的须知
 */
public class AppNrgl {
    private Context mContext;

    public AppNrgl(Context context) {
        this.mContext = context;
    }

    // 获取我的须知信息
    public void getAppNrgl(int pageNum, int pageSize, InterAppNrgls interAppNrgls) {
        Map map = new HashMap();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);

        NetworkClient.getAPI().getPageAppNrgl(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                PageAppNrglVo pageAppNrglVo = new Gson().fromJson(result, PageAppNrglVo.class);
                // Gson returns null for empty input, so this catches a blank response body.
                if (pageAppNrglVo == null) {
                    interAppNrgls.onAppNrgls(null, false);
                    return;
                }

                List<PageAppNrglVo.PageAppNrglBaen> list = pageAppNrglVo.getResultData();
                // With an empty page, isHasNext is ignored and false is reported, which stops the
                // caller from paging further.
                if (list != null && list.size() > 0) {
                    interAppNrgls.onAppNrgls(list, pageAppNrglVo.isHasNext());
                } else {
                    interAppNrgls.onAppNrgls(null, false);
                }
            }

            @Override
            public void failure(String result) {
                interAppNrgls.onAppNrgls(null, false);
            }
        }).callCallback);
    }

    /**
     * The list passed here is either null or non-empty, and isNext is true only when a list is
     * present.
     */
    public interface InterAppNrgls {
        void onAppNrgls(List<PageAppNrglVo.PageAppNrglBaen> list, boolean isNext);
    }
}
