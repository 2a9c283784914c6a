/*
 * Elder-mode home screen: shows the shared menu as a three-column grid and routes each tap by item
 * type. A menu item opens through FunctionIndex, the trailing "more" tile opens EditMyAppActivity,
 * and a long press offers sort or delete. Deleting moves the item from mymenu back into the
 * category list chosen by its gnzl, then saves through saveMenu. The elder button asks for
 * confirmation before turning elder mode off and returning to MainActivity.
 */
package com.fentalix.shtp.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.mode.FunctionIndex;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LocalFeatureVo;
import com.fentalix.shtp.vo.MenuDataVo;
import com.fentalix.shtp.widget.GridDecoration;
import com.fentalix.shtp.widget.ActionSheet;
import com.fentalix.shtp.widget.ConfirmDialog;

/**
 * 长辈模式
 */
public class MainElderFragment extends MainBaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final int SPAN_COUNT = 3; // 横向数量
    private static final String TAG = MainElderFragment.class.getSimpleName();

    private void switchToNormalMode(Dialog dialog) {
        // The flag is saved as false before MainActivity is launched with FLAG_ACTIVITY_CLEAR_TOP.
        SharedPrefUtil.putBoolean(AppKeyMgr.getElderModeKey(), false);
        BaseActivity.push(activity, MainActivity.class,
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /***
     * 打开菜单项
     *
     * @param position 菜单项位置
     */
    private void openMenuItem(int position) {
        // The position must point at a MenuBean. The trailing "more" tile is a LocalFeatureVo and is
        // routed to showLocalItem instead.
        MenuDataVo.MapBean.MenuBean menu = (MenuDataVo.MapBean.MenuBean) menuItems.get(position);
        // The tapped MenuBean is handed to FunctionIndex, which runs its checkBlackList.
        new FunctionIndex(activity, menu).checkBlackList();
    }

    /**
     * 展示本地项目信息
     *
     * @param position 项位置
     */
    private void showLocalItem(int position) {
        // The cast requires a LocalFeatureVo. The editor opens without isEditMode, unlike the sort
        // action in showItemMenu.
        LocalFeatureVo menu = (LocalFeatureVo) menuItems.get(position);
        BaseActivity.push(activity, EditMyAppActivity.class);
    }

    /**
     * 展示操作菜单
     *
     * @param view     rv item view
     * @param position 菜单位置
     */
    private void showItemMenu(View view, int position) {
        // The sheet is placed at the last touch point recorded by NewMainActivity.
        ActionSheet.with(activity).builder.setAnchor(view, position)
                .setItems(new String[]{"排序", "删除"})
                .setTouchPoint(((NewMainActivity) activity).rawX, ((NewMainActivity) activity).rawY)
                .setOnItemSelectListener(new ActionSheet.ItemSelectListener() {
                    @Override
                    public void onItemSelect(View view, int position, int tag) {
                        // The tag follows the order of setItems: 0 is 排序 (sort) and 1 is 删除
                        // (delete).
                        switch (tag) {
                            case 0: // 排序
                                // 跳转编辑我的应用
                                Intent intent = new Intent(activity, EditMyAppActivity.class);
                                intent.putExtra("isEditMode", true);
                                activity.startActivity(intent);
                                break;
                            case 1: // 删除
                                // At least two entries are required, so mymenu never becomes
                                // empty; with one entry, a toast is shown and nothing changes.
                                if (menuData.getMap().getMymenu().size() < 2) {
                                    Utils.showToast(activity, "删除失败，不能继续删除！");
                                    break;
                                }
                                // This local variable is the same object as the field, so the
                                // edits below change the shared model before the server replies.
                                final MenuDataVo menuData = MainElderFragment.this.menuData;
                                final MenuDataVo.MapBean.MenuBean menuBean = (MenuDataVo.MapBean.MenuBean) menuItems.get(position);
                                // A gnzl of "1" goes to wfl, "2" to cjl and "3" to fwl. Any other
                                // value is only removed from mymenu, and a null gnzl throws.
                                if (menuBean.getGnzl().equals("1")) {
                                    menuData.getMap().getWfl().add(menuBean);
                                } else if (menuBean.getGnzl().equals("2")) {
                                    menuData.getMap().getCjl().add(menuBean);
                                } else if (menuBean.getGnzl().equals("3")) {
                                    menuData.getMap().getFwl().add(menuBean);
                                }
                                menuData.getMap().getMymenu().remove(menuBean);
                                // 保存
                                MainElderFragment.this.saveMenu(menuData, menuBean);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onOtherClick(View v) {
        // Only the elder button is handled here; any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_elder:
                new ConfirmDialog(activity)
                        .setMessage(getString(R.string.close_elder))
                        .setOnConfirmListener(dialog -> switchToNormalMode(dialog))
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initFeatures() {
        // 我的常用应用
        featuresRecycler = rootView.findViewById(R.id.rv_features);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, SPAN_COUNT);
        featuresRecycler.setLayoutManager(layoutManager);
        // The grid spacing is set through GridDecoration with a value of 20.
        featuresRecycler.addItemDecoration(new GridDecoration(20));
        // The adapter is given the shared menuItems list, which showMenu clears and refills.
        adapter = new MyAppsAdapter(activity, menuItems, false, false);
        featuresRecycler.setAdapter(adapter);
        // Taps on MenuBean entries reach openMenuItem, and taps on the local "more" tile reach
        // showLocalItem through a separate listener.
        adapter.setOnItemClickListener(position -> openMenuItem(position));
        adapter.setOnLocalMenuClickListener(position -> showLocalItem(position));
        adapter.setOnItemLongClickListener((view, position) -> showItemMenu(view, position));
    }

    @Override
    public int getLayoutId() {
        // The elder layout must contain every id that bindView and initFeatures look up.
        return R.layout.fragment_elder;
    }
}
