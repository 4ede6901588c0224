/*
 * Shows download records in one of two modes chosen at construction. Mode 14 shows progress with
 * pause, resume and delete controls on each row; mode 15 shows sizes with selection checkboxes for
 * batch deletion. Records are stored with Sugar ORM, and running downloads are found in the
 * application's object store by guide package id and paused through FileDownloader. In mode 15,
 * checkbox changes write the item's selected flag and restyle an external action button, whose tag
 * confirmDeleteSelected later reads to decide whether anything is selected. refreshModel copies
 * progress from a fresh record into the matching row and returns its index.
 */
package com.albetec.travel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.global.ObjectStore;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.local.DownloadModel;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.RoundImageView;
import com.albetec.travel.view.ConfirmDialog.OnConfirmResultListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseQuickAdapter<DownloadModel, BaseViewHolder> {
    /**
     * Only 14 and 15 are drawn by convert; with any other value the row's controls stay as the
     * layout defines them.
     */
    private int mode;
    /**
     * Optional: when it is unset, edit-mode toggling and selection styling skip it, and
     * confirmDeleteSelected does nothing.
     */
    private Button actionButton;
    private boolean editMode = false;
    private Context context;

    public DownloadAdapter(Context context, int mode) {
        super(R.layout.item_download);
        this.mode = mode;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadModel item) {
        try {
            View firstRowView = helper.getView(R.id.item_first_show);
            if (firstRowView != null) {
                int layPosition = helper.getLayoutPosition();
                // Only the row at layout position 0 shows the first-row view.
                if (layPosition == 0) {
                    firstRowView.setVisibility(View.VISIBLE);
                } else {
                    firstRowView.setVisibility(View.GONE);
                }
            }
            RoundImageView imgGuidePackage = helper.getView(R.id.img_guide_package);
            GuideHelper.loadImage(item.getImgUrl(), imgGuidePackage, false);
            helper.setText(R.id.tv_guide_package_name, item.getGuidePackageName());
            CheckBox cbDelete = helper.getView(R.id.cb_delete);
            LinearLayout llPlanBar = helper.getView(R.id.ll_progress_bar);
            LinearLayout llImg = helper.getView(R.id.ll_img_downloading);
            if (mode == 14) {
                cbDelete.setVisibility(View.GONE);
                llPlanBar.setVisibility(View.VISIBLE);
                llImg.setVisibility(View.VISIBLE);
                bindProgress(helper, item);
                // setGone with true shows the downloaded size, which mode 15 hides.
                helper.setGone(R.id.tv_download_count, true);
                helper.setText(R.id.tv_download_count, formatSize(item.getDownloadSize()));
                helper.setText(R.id.tv_total_count, "/" + formatSize(item.getFileSize()));
            } else if (mode == 15) {
                LinearLayout llItem = helper.getView(R.id.ll_download_item);
                // In edit mode a tap on the row flips the checkbox, which runs the checked-change
                // listener attached below.
                llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode()) {
                            cbDelete.setChecked(!cbDelete.isChecked());
                        }
                    }
                });

                // Detach the old listener and set before attaching the new one so a recycled row's
                // old listener does not write this item's state into the previous item.
                cbDelete.setOnCheckedChangeListener(null);
                cbDelete.setChecked(item.isSelected());
                cbDelete.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.setSelected(isChecked);
                        updateActionButton();
                    }
                });

                if (isEditMode()) {
                    cbDelete.setVisibility(View.VISIBLE);
                } else {
                    cbDelete.setVisibility(View.GONE);
                }

                llPlanBar.setVisibility(View.GONE);
                llImg.setVisibility(View.GONE);
                bindExtra(helper, item);
                helper.setGone(R.id.tv_download_count, false);
                helper.setText(R.id.tv_total_count, formatSize(item.getFileSize()));
                // Taps on ll_check reach the base adapter's child-click listener.
                helper.addOnClickListener(R.id.ll_check);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindExtra(BaseViewHolder helper, DownloadModel item) {

    }

    private void bindProgress(BaseViewHolder helper, DownloadModel item) {
        try {
            ProgressBar pb = helper.getView(R.id.pending_pb);
            // Progress counts files, not bytes: 3 of 10 files fills 30% of the bar.
            pb.setMax(item.getFileCount());
            pb.setProgress(item.getDownloadCount());
            ImageView imgPlayPause = helper.getView(R.id.img_play_pause);
            LinearLayout llPlayPause = helper.getView(R.id.ll_play_pause);
            // State 0 means downloading and state 1 means paused, as the play/pause handler below
            // moves 0 to 1 when pausing; each state gets its own icon.
            if (item.getState() == 1) {
                imgPlayPause.setImageResource(R.mipmap.icon_playing_gray);
            } else {
                imgPlayPause.setImageResource(R.mipmap.icon_pause_gray);
            }

            LinearLayout llDelete = helper.getView(R.id.ll_delete);
            llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideHelper.showConfirmDialog(context, new OnConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isConfirm) {
                            if (isConfirm) {
                                try {
                                    // Re-reads the stored record so the check uses the saved
                                    // download flag rather than the in-memory copy; a missing
                                    // record throws and shows the failure toast.
                                    DownloadModel downloadModel = SugarRecord.findById(DownloadModel.class, item.getId());
                                    // Only a record whose download flag is 0 is removed here; any
                                    // other value shows a toast and nothing is deleted.
                                    if (downloadModel.getDownload() == 0) {
                                        // Order: pause the running task, delete the stored record,
                                        // run GuideHelper's download cleanup, then drop the row.
                                        cancelDownloadTask(item);
                                        SugarRecord.delete(item);
                                        GuideHelper.deleteDownload(item);
                                        // The layout position is read when the user confirms, so
                                        // the row removed is where this item sits at that moment.
                                        remove(helper.getLayoutPosition());
                                        notifyDataSetChanged();
                                    } else {
                                        ToastUtils.showMessage(mContext, "删除失败，文件已下载完成");
                                    }
                                } catch (Exception ex) {
                                    ToastUtils.showMessage(mContext, "删除异常");
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }).setContent("是否从下载队列中删除？").setCancelVisible(true).show();
                }
            });

            llPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // From state 0 the task is paused, the state becomes 1 and is saved, and
                        // the list redraws to swap the icon.
                        if (item.getState() == 0) {
                            cancelDownloadTask(item);
                            item.setState(1);
                            SugarRecord.save(item);
                            notifyDataSetChanged();
                        } else {
                            // When GuideHelper reports that downloading isn't allowed, a
                            // confirmation dialog about mobile data must be accepted before
                            // resuming.
                            if (GuideHelper.isDownloadAllowed(mContext)) {
                                restartDownload(item);
                            } else {
                                GuideHelper.showConfirmDialog(mContext, new OnConfirmResultListener() {
                                    @Override
                                    public void onResult(Dialog dialog, boolean isConfirm) {
                                        if (isConfirm) {
                                            restartDownload(item);
                                        }
                                    }
                                }).setContent("已关闭数据流量下载，是否允许本次下载？").setCancelVisible(true).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The download is started before state 0 is saved, so a start that throws leaves
                // the stored state unchanged and shows a toast.
                private void restartDownload(DownloadModel item) {
                    try {
                        GuideHelper.startDownload(mContext, item);
                        item.setState(0);
                        SugarRecord.save(item);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        ToastUtils.showMessage(mContext, "下载失败");
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Changes only the flag and the action button; checkbox visibility follows when the rows next
     * rebind.
     */
    public void setEditMode(boolean editMode) {
        if (this.actionButton != null) {
            this.actionButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }

        this.editMode = editMode;
    }

    /**
     * The store key is the guide package id as a string, so id 42 gives "42". A missing store, a
     * missing key or a value that isn't a FileDownloadListener is ignored.
     */
    private void cancelDownloadTask(DownloadModel item) {
        ObjectStore objectStore = ZHYApplication.getObjectStore();
        if (objectStore != null) {
            if (objectStore.contains("" + item.getGuidePackageId())) {
                Object obj = objectStore.get("" + item.getGuidePackageId());
                if (obj instanceof FileDownloadListener) {
                    FileDownloadListener task = (FileDownloadListener) obj;
                    FileDownloader.getImpl().pause(task);
                }
            }
        }
    }

    /**
     * Scales in steps of 1024 and rounds half up to two decimals. Kilobytes come from integer
     * division, so they are whole numbers: 512000 bytes gives 500 KB and "500.00KB"; 1536000 bytes
     * gives 1500 KB, which is 1.46484375 MB, shown as "1.46MB".
     */
    public static String formatSize(long data) {
        String size = "";
        long kiloByte = data / 1024;
        double megaByte = kiloByte / 1024.0;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString makes the rounding work on the printed
            // decimal text, such as "1.46484375", rather than on the double's exact binary
            // expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            size = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            return size;
        }

        double gigaByte = megaByte / 1024.0;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            size = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            return size;
        }

        double teraBytes = gigaByte / 1024.0;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            size = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
            return size;
        }

        BigDecimal result4 = new BigDecimal(teraBytes);
        size = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
        return size;
    }

    public void setActionButton(Button actionButton) {
        this.actionButton = actionButton;
        updateActionButton();
    }

    /**
     * The button's tag serves as the selection flag: true with a blue background when at least one
     * item is selected, otherwise false with a gray background.
     */
    private void updateActionButton() {
        try {
            if (this.actionButton != null) {
                if (getSelectedModels() != null && getSelectedModels().size() > 0) {
                    this.actionButton.setBackgroundResource(R.drawable.bg_btn_blue_twenty_two);
                    this.actionButton.setTag(true);
                } else {
                    this.actionButton.setTag(false);
                    this.actionButton.setBackgroundResource(R.drawable.bg_btn_gray_twenty_two);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list on each call; null items are skipped, and an exception part way returns
     * what was found so far.
     */
    public List<DownloadModel> getSelectedModels() {
        List<DownloadModel> models = new ArrayList<>();
        try {
            for (int i = 0; i < getItemCount(); i++) {
                DownloadModel item = getItem(i);
                if (item == null) {
                    continue;
                }

                if (item.isSelected()) {
                    models.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return models;
    }

    public void confirmDeleteSelected(final Context context) {
        try {
            if (this.actionButton != null) {
                // The tag comes from updateActionButton; when it is missing or false, a notice
                // dialog opens instead.
                Boolean tag = (Boolean) this.actionButton.getTag();
                if (tag != null && tag) {
                    GuideHelper.showConfirmDialog(context, new OnConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isConfirm) {
                            if (isConfirm) {
                                for (int i = 0, cnt = getItemCount(); i < cnt; i++) {
                                    DownloadModel item = getItem(i);
                                    if (item == null) {
                                        continue;
                                    }

                                    if (item.isSelected()) {
                                        // Each selected item is deleted through GuideHelper and a
                                        // refresh signal is broadcast once per item; the rows are
                                        // not removed from this adapter here.
                                        GuideHelper.deleteDownload(item);
                                        BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_DOWNLOAD_VIEW");
                                    }
                                }
                            }
                            // The dialog is dismissed whether or not the user confirmed.
                            dialog.dismiss();
                        }
                    }).setContent("删除后需再次下载才能使用，确认删除吗？")
                            .setCancelVisible(true).show();
                } else {
                    GuideHelper.showConfirmDialog(context, new OnConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isConfirm) {
                            dialog.dismiss();
                        }
                    }).setContent("没有可删除的文件")
                            .setCancelVisible(false).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Matches rows by guide package id, copies the downloaded size and count into the listed item,
     * and returns its index so the caller can refresh that row. Returns -1 when nothing matches or
     * the comparison throws, for example on a null id.
     */
    public int refreshModel(DownloadModel model) {
        try {
            List<DownloadModel> models = getData();
            for (int i = 0, cnt = models.size(); i < cnt; i++) {
                DownloadModel item = models.get(i);
                if (model.getGuidePackageId().equals(item.getGuidePackageId())) {
                    item.setDownloadSize(model.getDownloadSize());
                    item.setDownloadCount(model.getDownloadCount());
                    return i;
                }
            }
        } catch (Exception ex) {
        }

        return -1;
    }

    /**
     * This and the following methods pass straight through to the base adapter's data and binding
     * methods.
     */
    public void setData(List<DownloadModel> data) {
        setNewData(data);
    }

    public void addItem(int position, DownloadModel item) {
        addData(position, item);
    }

    public void removeItem(int position) {
        remove(position);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        bindToRecyclerView(recyclerView);
    }
}
