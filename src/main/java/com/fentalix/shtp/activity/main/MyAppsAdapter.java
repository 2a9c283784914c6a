/*
 * Renders a mixed list in a grid. Section titles and "LINE" separators take a whole row, while app
 * entries (MenuBean) and local features (LocalFeatureVo) take one cell each. getItemViewType picks
 * the row type for each element, which decides the holder created and how it is bound. App entries
 * pass taps and long taps back by position to listeners set by the owner. A local feature goes to
 * localClickListener when one is set, or else runs a built-in action chosen by its name.
 * isEditMode and isAddIcon only change the badge on app entries, and itemMove reorders the backing
 * list in place.
 */
package com.fentalix.shtp.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.listener.CustomClickListener;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LocalFeatureVo;
import com.fentalix.shtp.vo.MenuDataVo;
import com.fentalix.shtp.vo.TitleDataVo;
import com.fentalix.shtp.vo.WebVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TITLE = 1;
    private static final int ITEM_FEATURE = 2;
    private static final int ITEM_LINE = 4;
    private static final int ITEM_LOCALFEATURE = 5;
    private Context mContext;
    /**
     * Replaced in the constructor by the caller's own list, not a copy, so the owner's changes
     * show after a notify call and itemMove changes the owner's list.
     */
    private List<Object> appsList = new ArrayList<>();
    /**
     * Public so the owner can flip it and then call notifyDataSetChanged; it is read only at bind
     * time, in setStatusPic.
     */
    public boolean isEditMode = false;
    //加号按钮
    public boolean isAddIcon = false;

    private OnItemClickListener clickListener;

    private OnItemLongClickListener longClickListener;

    /**
     * When set, it takes local-feature taps in place of the built-in switch by name.
     */
    private OnItemClickListener localClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnLocalMenuClickListener(OnItemClickListener listener) {
        this.localClickListener = listener;
    }

    public MyAppsAdapter(Context mContext, List<Object> appsList, boolean isEditMode, boolean isAddIcon) {
        this.mContext = mContext;
        this.appsList = appsList;
        this.isEditMode = isEditMode;
        this.isAddIcon = isAddIcon;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ITEM_LOCALFEATURE and any other type, including the 0 from super.getItemViewType, fall
        // to the last branch and get a LocalFeatureViewHolder built on the same feature layout.
        if (viewType == ITEM_TITLE) {
            View view = View.inflate(parent.getContext(), R.layout.item_title, null);
            return new TitleViewHolder(view);
        } else if (viewType == ITEM_LINE) {
            View view = View.inflate(parent.getContext(), R.layout.item_line, null);
            return new LineViewHolder(view);
        } else if (viewType == ITEM_FEATURE) {
            View view = View.inflate(parent.getContext(), R.layout.item_feature, null);
            return new FeaturesViewHolder(view);
        } else {
            View view = View.inflate(parent.getContext(), R.layout.item_feature, null);
            return new LocalFeatureViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = appsList.get(position);
        if (object instanceof TitleDataVo) {
            return ITEM_TITLE;
        } else if (object.equals("LINE")) {
            return ITEM_LINE;
        } else if (object instanceof MenuDataVo.MapBean.MenuBean) {
            return ITEM_FEATURE;
        } else if (object instanceof LocalFeatureVo) {
            return ITEM_LOCALFEATURE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class, made from the view type, decides the branch, so each element's class
        // must match the type getItemViewType gave it.
        Object object = appsList.get(position);
        if (holder instanceof TitleViewHolder) {
            TitleDataVo dataVo = (TitleDataVo) object;
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.tvTitle.setText(dataVo.getTitle());
        } else if (holder instanceof LineViewHolder) {
            LineViewHolder lineHolder = (LineViewHolder) holder;
            lineHolder.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_item_line));
        } else if (holder instanceof FeaturesViewHolder) {
            MenuDataVo.MapBean.MenuBean dataVo = (MenuDataVo.MapBean.MenuBean) object;
            FeaturesViewHolder featuresHolder = (FeaturesViewHolder) holder;
            // Badges depend on the edit flags at bind time, which is why the owner calls
            // notifyDataSetChanged after changing them.
            setLogoPic(dataVo.getGnid(), featuresHolder.ivLogo);
            setStatusPic(dataVo.getGnzt(), featuresHolder.ivStatus);
            featuresHolder.tvName.setText(dataVo.getGnmc());
            // Only app entries get click listeners. The holder's current position is passed back
            // to the activity, so a drag that moves the entry without rebinding it is followed.
            holder.itemView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onFastClick() {
                }

                @Override
                protected void onSingleClick() {
                    if (clickListener != null) {
                        clickListener.onClick(holder.getAdapterPosition());
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(v, holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else if (holder instanceof LocalFeatureViewHolder) {
            LocalFeatureVo localFeatureVo = (LocalFeatureVo) appsList.get(position);
            LocalFeatureViewHolder localFeatureViewHolder = (LocalFeatureViewHolder) holder;
            localFeatureViewHolder.ivLogo.setImageResource(localFeatureVo.getResId());
            localFeatureViewHolder.tvName.setText(localFeatureVo.getName());
            holder.itemView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onFastClick() {
                }

                @Override
                protected void onSingleClick() {
                    // Early return: an owner-set listener replaces every built-in action below.
                    if (localClickListener != null) {
                        localClickListener.onClick(holder.getAdapterPosition());
                        return;
                    }
                    // Names not listed do nothing. The "违法处理", "12123" and "更多" cases cast the
                    // context to NewMainActivity, so those entries work only when the adapter runs
                    // inside it.
                    switch (localFeatureVo.getName()) {
                        case "违法处理":
                            ((NewMainActivity) mContext).userShare();
                            break;
                        case "12123":
                            ((NewMainActivity) mContext).userShare();
                            break;
                        case "个人年报":
                            // Only verified users can open the report; others get the
                            // authentication dialog.
                            if (UserManager.getInstance().isVerifyUser()) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("xm", UserManager.getInstance().getXm());
                                // For example, a base URL of "host/" gives
                                // "host/trafficpolice/indexnew.jsp?date=<millis>&param=<encoded
                                // xm>". The millis value changes on every open.
                                StringBuilder appliUrl = new StringBuilder(NetworkClient.getURL())
                                        .append("trafficpolice/indexnew.jsp?date=")
                                        .append(System.currentTimeMillis())
                                        .append("&param=")
                                        .append(NetworkClient.getH5Param(params));
                                WebVo webVo = new WebVo("2020个人年报", appliUrl.toString());
                                WebProgressActivity.push(mContext, WebProgressActivity.class, "个人年报", new Gson().toJson(webVo));
                            } else {
                                Utils.showAuthenticateDialog(mContext);
                            }
                            break;
                        case "测试":
                            showTestDialog();
                            break;
                        case "更多":
                            ((NewMainActivity) mContext).queryConfigOnOff();
                            // Opens the editing screen with a boolean extra "isEditMode" set to
                            // false.
                            mContext.startActivity(new Intent(mContext, EditMyAppActivity.class).putExtra("isEditMode", false));
                            break;
                    }
                }
            });
        }
    }

    private void setLogoPic(String gnid, ImageView ivLogo) {
        // getIdentifier returns 0 when no drawable has that name. Example: gnid "AB12" looks up
        // "g_ab12", and if it is missing g_more is shown. A null gnid would fail at toLowerCase.
        int id = mContext.getResources().getIdentifier("g_" + gnid.toLowerCase(), "drawable", mContext.getPackageName());
        if (id == 0) {
            id = R.drawable.g_more;
        }
        ivLogo.setImageResource(id);
    }

    private void setStatusPic(String gnzt, ImageView ivStatus) {
        // Outside edit mode, gnzt values "0", "2", "3" and "4" each show their own badge drawable;
        // any other value, null included, hides the badge.
        if (!isEditMode) {
            if ("0".equals(gnzt)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.home_jiashezhong);
            } else if ("2".equals(gnzt)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.home_weihuzhong);
            } else if ("3".equals(gnzt)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.home_new);
            } else if ("4".equals(gnzt)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.home_hot);
            } else {
                ivStatus.setVisibility(View.GONE);
            }
        } else {
            // In edit mode the badge is always visible: the add icon for the grid built with
            // isAddIcon true and the delete icon otherwise.
            if (isAddIcon) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.ic_add);
            } else {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.ic_delete);
            }
        }
    }

    private void showTestDialog() {
        // Builds a small form, with a URL field and two check boxes, on the adapter's context;
        // "进入" opens the assembled address in WebProgTitleActivity titled "测试".
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        EditText etUrl = new EditText(mContext);
        etUrl.setHint("请输入测试网址");

        final CheckBox dateChk = new CheckBox(mContext);
        dateChk.setText("添加系统时间");

        final CheckBox baseChk = new CheckBox(mContext);
        baseChk.setText("添加加密基类");

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etUrl);
        layout.addView(dateChk);
        layout.addView(baseChk);

        builder.setTitle("测试");
        builder.setView(layout);

        builder.setPositiveButton("进入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder url = new StringBuilder();
                // The query is appended assuming the typed URL has none of its own. For example,
                // input "page" with both boxes checked gives "page?date=<millis>&param=<base>",
                // and with only the second checked gives "page?param=<base>".
                url.append(etUrl.getText().toString().trim());
                boolean isDate = false;

                if (dateChk.isChecked()) {
                    isDate = true;
                    url.append("?");
                    url.append("date=");
                    url.append(System.currentTimeMillis());
                }

                if (baseChk.isChecked()) {
                    // The separator depends on whether the date part was added first, so "&" is
                    // used only after "?date=".
                    url.append(isDate ? "&" : "?");
                    url.append("param=");
                    url.append(NetworkClient.getH5Base());
                }

                WebProgTitleActivity.push(mContext, WebProgTitleActivity.class, "测试", url.toString());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager set before the adapter is attached;
        // EditMyAppActivity sets one first on both grids.
        final GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = appsList.get(position);
                if (object instanceof TitleDataVo || object.equals("LINE")) {
                    // With four columns, a title or line row returns 4 and fills the row; every
                    // other element takes 1.
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvEdit, tvMore;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvEdit = itemView.findViewById(R.id.tv_edit);
            tvMore = itemView.findViewById(R.id.tv_more);
        }
    }

    public class LineViewHolder extends RecyclerView.ViewHolder {
        private View line;

        public LineViewHolder(@NonNull View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.line);
        }
    }

    public class FeaturesViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo, ivStatus;
        public TextView tvName;

        public FeaturesViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public class LocalFeatureViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo, ivStatus;
        public TextView tvName;

        public LocalFeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * 定义接口
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onLongClick(View view, int position);
    }

    /**
     * Adjacent swaps carry the moved element step by step. Example: moving from 1 to 3 swaps (1,2)
     * then (2,3), so the element ends at 3 and the two it passed each shift back one place.
     */
    public void itemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(appsList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(appsList, i, i - 1);
            }
        }
        // Reports one move instead of a full refresh, so RecyclerView can animate the drag without
        // rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
    }
}
