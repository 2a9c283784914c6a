/*
 * Shows the signed-in user's push messages in a pull-to-refresh list that loads one page at a
 * time, sending the user's phone number and `pageno` to the server. `queryMsgList` fetches the
 * page held in `pageNo`. Pulling down resets it to 1, and pulling up moves forward while it stays
 * within `pageCount` from the last response. Each response also carries the unread total, which is
 * kept in `unreadNum`, written to shared preferences and announced with an
 * `UpdateNewMsgNoticeEvent`. Opening an item or confirming "mark all read" flips the local `fkzt`
 * from "0" (unread) to "1", and the adapter is redrawn.
 */
package com.fentalix.shtp.activity.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.event.UpdateNewMsgNoticeEvent;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PushMsgVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;
import okhttp3.ResponseBody;
import retrofit2.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的消息
 */
public class MyPushMsgActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{

    private TextView mEmptyTxt;
    private LinearLayout mMsgLayout;
    private Button mSetAllReadBtn;
    private MListView mListView;

    private CommonListAdapter<PushMsgVo.MsgInfo> commonListAdapter;
    private List<PushMsgVo.MsgInfo> mlist = new ArrayList<>();
    /**
     * Set when an unread item is opened, so `onStart` redraws the list on return and the item no
     * longer shows as unread.
     */
    private boolean isRefresh = false;
    /**
     * Stays at -1 until the first response arrives, so the mark-all button only shows the "all
     * read" toast before then.
     */
    private int unreadNum = -1;
    /**
     * `pageCount` comes from the last successful response and is 0 before it, so a pull-up at that
     * point shows "no more data".
     */
    private int pageNo = 1, pageCount;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("我的消息");
        queryMsgList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // `onStart` also runs on return from the detail screen, where an item's `fkzt` may have
        // been changed in memory; `notifyDataSetChanged` repaints the bold title and status icon.
        if(isRefresh && commonListAdapter != null && mlist.size() > 0){
            commonListAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(){
        mEmptyTxt = (TextView)findViewById(R.id.empty_txt);
        mMsgLayout = (LinearLayout)findViewById(R.id.msg_layout);

        mSetAllReadBtn = (Button) findViewById(R.id.set_all_read_btn);
        mSetAllReadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation only when the last response reported unread messages;
                // otherwise it just tells the user everything is read.
                if(unreadNum > 0){
                    showAllMsgReadDialog(); // 清空未读数
                }else {
                    Utils.showToast(mContent, getString(R.string.msg_all_read));
                }
            }
        });

        mListView = (MListView)findViewById(R.id.listView);
        commonListAdapter = new CommonListAdapter<PushMsgVo.MsgInfo>(mContent, R.layout.item_mypush_msg, mlist) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, PushMsgVo.MsgInfo bean) {
                TextView mTitle = (TextView) viewHolder.getContentView().findViewById(R.id.msg_title);
                mTitle.setText(bean.getTitle());
                viewHolder.setTextForTextView(R.id.msg_time, DateUtil.formatDateTime(bean.getCjsj()));
                viewHolder.setTextForTextView(R.id.msg_content, bean.getContent());
                ImageView mStatus = (ImageView) viewHolder.getContentView().findViewById(R.id.msg_status);
                // `fkzt` "0" marks an unread message: its status icon shows and its title is drawn
                // bold. Any other value hides the icon and clears the bold.
                if("0".equals(bean.getFkzt())){
                    mStatus.setVisibility(View.VISIBLE);
                    mTitle.getPaint().setFakeBoldText(true);
                }else {
                    mStatus.setVisibility(View.INVISIBLE);
                    mTitle.getPaint().setFakeBoldText(false);
                }
            }
        };
        mListView.setAdapter(commonListAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts the pull-to-refresh list's header views, so they are
                // subtracted to index `mlist`; with one header, tapping position 1 gives index 0.
                int newPosition = position - ((ListView)mListView.getRefreshableView()).getHeaderViewsCount();
                PushMsgVo.MsgInfo data = mlist.get(newPosition);
                if(data != null){
                    Gson gson = new Gson();
                    // The whole item goes to the detail screen as a Gson JSON string under
                    // `Tag_1`.
                    push(mContent, MyPushDetailActivity.class, MyPushDetailActivity.Tag_1, gson.toJson(data));
                    if("0".equals(data.getFkzt())){
                        // Only the local copy is marked read here; no request is sent from this
                        // screen.
                        data.setFkzt("1");
                        isRefresh = true;
                    }
                }
            }
        });
    }

    /**
     * 是否全部标为已读 dialog
     */
    private void showAllMsgReadDialog(){
        CommonDialog commonDialog = new CommonDialog(mContent, R.style.MyDialog);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setContent(getString(R.string.is_set_all_read))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        setAllMsgRead();
                    }
                }).show();
    }

    private void queryMsgList(){
        Map<String,String> params = new HashMap<>();
        params.put("sjhm", UserManager.getInstance().getPhone());
        params.put("pageno", String.valueOf(pageNo));
        Call<ResponseBody> call = NetworkClient.getAPI().getJpushContent(NetworkClient.getBodyString(params));
        BaseCallCallback responseCallBack = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String msg) {
                // Both callbacks close the refresh indicator after 100 ms, so the pull gesture
                // ends whether the request succeeds or fails.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 100);
                Gson gson = new Gson();
                PushMsgVo pushMsgVo = gson.fromJson(msg, PushMsgVo.class);
                if(pushMsgVo != null){
                    List<PushMsgVo.MsgInfo> listTemp = pushMsgVo.getConlist();
                    if(listTemp != null && listTemp.size() > 0){
                        setShowList(true);
                        // Page 1 goes through `addDatasTop` and later pages through `addDatas`,
                        // both backed by `mlist`.
                        if(pageNo == 1){
                            commonListAdapter.addDatasTop(pushMsgVo.getConlist());
                        }else {
                            commonListAdapter.addDatas(pushMsgVo.getConlist());
                        }
                    }else {
                        // An empty first page clears `mlist` and shows the empty text. An empty
                        // later page leaves the loaded list as it is.
                        if(pageNo == 1){
                            mlist.clear();
                            commonListAdapter.notifyDataSetChanged();
                            setShowList(false);
                        }
                    }

                    // The unread total and page count are refreshed from every non-null response,
                    // even one with no messages.
                    unreadNum = pushMsgVo.getWdnum();
                    pageCount = pushMsgVo.getPagecount();
                    // The count is stored before the event is posted, so the stored value is
                    // already updated when the event goes out.
                    SharedPrefUtil.putInt("jpush_unread_num_key", unreadNum);
                    EventBus.getDefault().post(new UpdateNewMsgNoticeEvent()); // 未读消息数更新
                }
            }
            @Override
            public void failure(String msg) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 100);
                Utils.showToast(mContent, msg);
                // A failed later page lowers pageNo again so the same page is asked for next time
                // and keeps the loaded list. A failed first page hides the list and shows the
                // empty text.
                if(pageNo > 1){
                    pageNo -= 1;
                }else {
                    setShowList(false);
                }
            }
        });
        call.enqueue(responseCallBack.callCallback);
    }
    
    private void setShowList(boolean isShow){
        if(isShow){
            mMsgLayout.setVisibility(View.VISIBLE);
            mEmptyTxt.setVisibility(View.GONE);
        }else {
            mMsgLayout.setVisibility(View.GONE);
            mEmptyTxt.setVisibility(View.VISIBLE);
        }
    }
    
    private void setAllMsgRead(){
        Map<String,String> params = new HashMap<>();
        params.put("sjhm", UserManager.getInstance().getPhone());
        Call<ResponseBody> call = NetworkClient.getAPI().updateAllDetails(NetworkClient.getBodyString(params));
        BaseCallCallback responseCallBack = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String msg) {
                // Runs only after the server accepts the request. Every loaded item with `fkzt`
                // "0" becomes "1", and the launcher badge is set to 0.
                for(PushMsgVo.MsgInfo msgInfo : mlist){
                    if("0".equals(msgInfo.getFkzt())){
                        msgInfo.setFkzt("1");
                    }
                }
                commonListAdapter.notifyDataSetChanged();
                // With `unreadNum` at 0, a later click on the mark-all button shows the "all read"
                // toast instead of the dialog.
                unreadNum = 0;
                SharedPrefUtil.putInt("jpush_unread_num_key", unreadNum);
                ShortcutBadger.applyCount(mContent.getApplicationContext(), unreadNum);
            }
            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
            }
        });
        call.enqueue(responseCallBack.callCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pulling down always restarts from page 1, so `queryMsgList` takes the first-page branch.
        pageNo = 1;
        queryMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // `pageNo` is increased before the check. With `pageCount` 3, pulling up on page 3 makes
        // it 4, which fails `4 <= 3`, so the toast shows and no request is made.
        pageNo += 1;
        if (pageNo <= pageCount) {
            queryMsgList();
        } else {
            Utils.showToast(mContent, "已经没有更多数据 ");
            // No request runs in this branch, so the indicator is closed here after 500 ms.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_push_msg;
    }
}
