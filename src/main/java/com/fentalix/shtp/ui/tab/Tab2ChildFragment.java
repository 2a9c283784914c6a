/*
 * Shows a list of TabGuideVo rows read from a local database. onActivityCreated calls initDate,
 * which creates a Handler and then starts a worker thread. That thread runs DBManager.getQuery
 * with key_bundle_flags and posts the result as a message with what 1. The Handler passes the list
 * to initviews, which wraps it in a CommonListAdapter for listView. The handler is assigned before
 * the thread starts because the worker reads it to send.
 */
package com.fentalix.shtp.ui.tab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.sqlite.DBManager;
import com.fentalix.shtp.vo.TabGuideVo;
import com.fentalix.shtp.widget.XlistView;

import java.util.List;

public class Tab2ChildFragment extends BaseFragment {


    @Bind(R.id.listView)
    XlistView listView;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_pager, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDate();
    }

    /**
     * Created in initDate on the thread that runs onActivityCreated, so handleMessage and
     * initviews run on that thread too, where listView may be touched.
     */
    Handler handler;


    private void initDate() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 1 carry a query result; any other value is ignored.
                if (msg.what == 1) {
                    @SuppressWarnings("unchecked")
                    List<TabGuideVo> list = (List<TabGuideVo>) msg.obj;
                    initviews(list);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager manager = new DBManager(mContent);

                List<TabGuideVo> object = manager.getQuery(manager.initSQLiteDatabase(), new String[]{key_bundle_flags});

                Message message = new Message();
                message.what = 1;
                message.obj = object;
                handler.sendMessage(message);
            }
        }).start();

    }


    private void initviews(List<TabGuideVo> list) {
        CommonListAdapter<TabGuideVo> commonListAdapter = new CommonListAdapter<TabGuideVo>(mContent, R.layout.tab2_child_item, list) {

            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, TabGuideVo item) {
                // Each row copies three fields of its item into the three text views of
                // tab2_child_item.
                viewHolder.setTextForTextView(R.id.tv_content, item.getWdmc());
                viewHolder.setTextForTextView(R.id.item_add, item.getLxdz());
                viewHolder.setTextForTextView(R.id.item_phone, item.getLxdh());

            }
        };
        listView.setAdapter(commonListAdapter);


    }


}
