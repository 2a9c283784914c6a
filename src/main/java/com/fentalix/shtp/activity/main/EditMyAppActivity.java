/*
 * Shows the user's chosen apps and the remaining apps in two four-column grids, and lets entries
 * move between them in edit mode. The menu is read as JSON from shared preferences into
 * menuDataVo. myAppsList mirrors its mymenu list, and otherAppsList lays out its wfl, cjl and fwl
 * lists under titles with "LINE" separators between them. Each edit changes both a display list
 * and the matching list in menuDataVo. Leaving edit mode uploads myAppsList, and only a successful
 * upload rewrites the stored JSON and posts UpdateMyAppMenuEvent.
 */
package com.fentalix.shtp.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.event.ItemDragHelperCallback;
import com.fentalix.shtp.event.UpdateMyAppMenuEvent;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.mode.FunctionIndex;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MenuDataVo;
import com.fentalix.shtp.vo.TitleDataVo;
import com.fentalix.shtp.widget.GridDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditMyAppActivity extends BaseActivity {
    private static final String TAG = "EditMyAppActivity";

    private TextView tvTitle, tvEdit;
    private RecyclerView rvMyApp, rvOtherApp;

    /**
     * Passed by reference to myAppsAdapter, so the adapter's rows and any itemMove reordering act
     * on this same list; it holds only MenuBean entries.
     */
    private List myAppsList = new ArrayList();
    /**
     * Mixes TitleDataVo headers, the "LINE" string and MenuBean entries; the adapter picks a row
     * type for each element.
     */
    private List otherAppsList = new ArrayList();

    private MyAppsAdapter myAppsAdapter, otherAppsAdapter;

    private MenuDataVo menuDataVo;
    /**
     * The adapters keep their own isEditMode copies, so the toggle handler sets all three flags
     * together.
     */
    private boolean isEdit = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_my_app;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("更多应用");

        // Creates both adapters; setMenuData in initData calls notify on them, so it depends on
        // this having run first.
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setMenuData();

        //进入编辑模式
        if (key_bundle_flags.equals("isEditMode")) {
            // performClick runs the same handler as a real tap, so the button label and both
            // adapters' flags change with it.
            tvEdit.performClick();
        }
    }


    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("我的应用");

        tvEdit = findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode: both grids are rebound so status badges return, then the
                // current myAppsList is uploaded.
                if (isEdit) {
                    isEdit = false;
                    tvEdit.setText("编辑");
                    myAppsAdapter.isEditMode = false;
                    myAppsAdapter.notifyDataSetChanged();
                    otherAppsAdapter.isEditMode = false;
                    otherAppsAdapter.notifyDataSetChanged();

                    updateMyMenu();
                } else {
                    // Entering edit mode: rebinding replaces each entry's badge with a delete icon
                    // in my apps or an add icon in the other grid.
                    isEdit = true;
                    tvEdit.setText("保存");
                    myAppsAdapter.isEditMode = true;
                    myAppsAdapter.notifyDataSetChanged();
                    otherAppsAdapter.isEditMode = true;
                    otherAppsAdapter.notifyDataSetChanged();
                }
            }
        });

        rvMyApp = findViewById(R.id.rv_myapp);
        // Four columns; the adapter's span lookup makes title and line rows fill all four.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rvMyApp.setLayoutManager(layoutManager);
        rvMyApp.addItemDecoration(new GridDecoration(20));

        myAppsAdapter = new MyAppsAdapter(mContent, myAppsList, isEdit, false);
        rvMyApp.setAdapter(myAppsAdapter);

        // Dragging is attached only to rvMyApp, so only the user's own apps can be reordered, and
        // that order is what updateMyMenu sends.
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rvMyApp);

        myAppsAdapter.setOnItemClickListener(new MyAppsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (isEdit) {
                    // A tap removes nothing while one app remains, so the list never becomes
                    // empty: with two apps one can go, with one the tap does nothing.
                    if (myAppsList.size() > 1) {
                        MenuDataVo.MapBean.MenuBean menuBean = (MenuDataVo.MapBean.MenuBean) myAppsList.get(position);
                        // gnzl picks the target section: "1" goes to wfl, "2" to cjl and "3" to
                        // fwl. Any other value is still removed from my apps below but added
                        // nowhere.
                        if (menuBean.getGnzl().equals("1")) {
                            // 添加到otherapps
                            for (int i = 0; i < otherAppsList.size(); i++) {
                                Object data = otherAppsList.get(i);
                                if (data instanceof TitleDataVo) {
                                    if (((TitleDataVo) data).getTitle().equals("车驾类")) {
                                        // Index i-1 is the "LINE" before the "车驾类" title, so the
                                        // entry lands at the end of the first section. Example:
                                        // [违法类, A, LINE, 车驾类, …] finds the title at 3 and inserts
                                        // at 2, giving [违法类, A, entry, LINE, 车驾类, …].
                                        otherAppsList.add(i - 1, menuBean);
                                        menuDataVo.getMap().getWfl().add(menuBean);
                                        otherAppsAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } else if (menuBean.getGnzl().equals("2")) {
                            //添加到otherapps
                            for (int i = 0; i < otherAppsList.size(); i++) {
                                Object data = otherAppsList.get(i);
                                if (data instanceof TitleDataVo) {
                                    if (((TitleDataVo) data).getTitle().equals("服务类")) {
                                        otherAppsList.add(i - 1, menuBean);
                                        menuDataVo.getMap().getCjl().add(menuBean);
                                        otherAppsAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } else if (menuBean.getGnzl().equals("3")) {
                            //添加到otherapps
                            otherAppsList.add(menuBean);
                            menuDataVo.getMap().getFwl().add(menuBean);
                            otherAppsAdapter.notifyDataSetChanged();
                        }

                        // remove(Object) drops the first equal entry; the model and the display
                        // list are changed together so they stay in step.
                        menuDataVo.getMap().getMymenu().remove(menuBean);
                        myAppsList.remove(menuBean);
                        myAppsAdapter.notifyDataSetChanged();
                    }
                } else {
                    MenuDataVo.MapBean.MenuBean menuBean = (MenuDataVo.MapBean.MenuBean) myAppsList.get(position);
                    FunctionIndex functionIndex = new FunctionIndex(mContent, menuBean);
                    functionIndex.checkBlackList();
                }
            }
        });

        rvOtherApp = findViewById(R.id.rv_all);
        GridLayoutManager layoutManagerAll = new GridLayoutManager(this, 4);
        rvOtherApp.setLayoutManager(layoutManagerAll);
        rvOtherApp.addItemDecoration(new GridDecoration(20));

        otherAppsAdapter = new MyAppsAdapter(mContent, otherAppsList, isEdit, true);
        rvOtherApp.setAdapter(otherAppsAdapter);

        otherAppsAdapter.setOnItemClickListener(new MyAppsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (isEdit) {
                    // At most 11 apps: with 10 a tap adds the 11th, with 11 the toast is shown
                    // instead.
                    if (myAppsList.size() < 11) {
                        MenuDataVo.MapBean.MenuBean menuBean = (MenuDataVo.MapBean.MenuBean) otherAppsList.get(position);

                        //添加到mymenu list
                        menuDataVo.getMap().getMymenu().add(menuBean);
                        if (menuBean.getGnzl().equals("1")) {
                            menuDataVo.getMap().getWfl().remove(menuBean);
                        } else if (menuBean.getGnzl().equals("2")) {
                            menuDataVo.getMap().getCjl().remove(menuBean);
                        } else if (menuBean.getGnzl().equals("3")) {
                            menuDataVo.getMap().getFwl().remove(menuBean);
                        }
                        myAppsList.add(menuBean);
                        otherAppsList.remove(menuBean);

                        myAppsAdapter.notifyDataSetChanged();
                        otherAppsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContent, "应用添加到达上限无法继续添加", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The adapter sets click listeners only on MenuBean rows, so the cast holds
                    // for any position that reaches here.
                    MenuDataVo.MapBean.MenuBean menuBean = (MenuDataVo.MapBean.MenuBean) otherAppsList.get(position);
                    FunctionIndex functionIndex = new FunctionIndex(mContent, menuBean);
                    functionIndex.checkBlackList();
                }
            }
        });
    }


    /**
     * With no stored menu the activity finishes and menuDataVo stays null. The order built here
     * (wfl, cjl, fwl, with "LINE" between them) is what the click handlers rely on when they
     * search for titles.
     */
    private void setMenuData() {
        String key = AppKeyMgr.getMyAppMenuKey(mContent);
        String myMenu = SharedPrefUtil.getString(key, "");
        if (!TextUtils.isEmpty(myMenu)) {
            Gson gson = new Gson();
            menuDataVo = gson.fromJson(myMenu, MenuDataVo.class);

            myAppsList.addAll(menuDataVo.getMap().getMymenu());
            myAppsAdapter.notifyDataSetChanged();

            otherAppsList.add(new TitleDataVo("违法类"));
            otherAppsList.addAll(menuDataVo.getMap().getWfl());
            otherAppsList.add("LINE");

            otherAppsList.add(new TitleDataVo("车驾类"));
            otherAppsList.addAll(menuDataVo.getMap().getCjl());
            otherAppsList.add("LINE");

            otherAppsList.add(new TitleDataVo("服务类"));
            otherAppsList.addAll(menuDataVo.getMap().getFwl());

            otherAppsAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    /**
     * 保存 我的应用
     */
    private void updateMyMenu() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // The list is sent in its current, possibly dragged order; NetworkClient.getBodyString
        // turns the map into the request body.
        params.put("mymenu", myAppsList);

        BaseCallCallback callCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                closeLoading();
                Utils.showToast(mContent, "保存成功");

                // These run only on success. On failure the stored JSON keeps the old menu, while
                // menuDataVo in memory already holds the moves made in edit mode.
                menuDataVo.getMap().getMymenu().clear();
                menuDataVo.getMap().getMymenu().addAll(myAppsList);
                String myMenu = new Gson().toJson(menuDataVo);
                SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(mContent), myMenu);

                // Lets other screens that show this menu reload it from preferences.
                EventBus.getDefault().post(new UpdateMyAppMenuEvent());
            }

            @Override
            public void failure(String errorMsg) {
                closeLoading();
                Utils.showToast(mContent, "保存失败!" + errorMsg);
            }
        });
        NetworkClient.getAPI().updateMyMenu(NetworkClient.getBodyString(params)).enqueue(callCallback.callCallback);
    }

}
