/*
 * Lets a user compose a forum post for the circle whose id arrives as the M_ID extra, either as an
 * ordered list of text and image paragraphs or as one external link, plus a title and a main
 * image. Paragraphs live in a PostItemAdapter and are edited through PostDialog, while the pos
 * field records where the next uploaded image goes. Images come from the gallery or camera, are
 * uploaded under request key 31, and land in onSuccess and then setUploadedImage. Drafts are kept
 * locally with SugarRecord under an id built from user id and circle id, and are restored on open
 * and deleted after a successful publish. Publishing first goes through validatePost, then the
 * cost dialog, then savePost, and the key 105 request ends in onSuccess.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.adapter.PostItemAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.Post;
import com.albetec.travel.model.PostItem;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.KeyboardResizer;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.util.StorageUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.ClearEditText;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.PostDialog;
import com.albetec.travel.view.PostPayDialog;
import com.albetec.travel.view.RechargeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IWantToPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Circle id from the M_ID extra, 0 when the extra is absent; it is concatenated with the user
     * id to form the draft key and sent as the post's circle id.
     */
    private Long m_id;
    private Button btn_original;
    private Button btn_link_external;
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout toolbarLayout;
    private EditText edit_link_external;
    private ClearEditText edit_post_title;
    private TextView tv_upload_all;
    private ImageView img_upload_all;
    /**
     * One layout per id in llResIds, same order and same length of 5, looked up and given this
     * activity as click listener in initViews.
     */
    private LinearLayout[] lls = new LinearLayout[5];
    private int[] llResIds = {R.id.ll_add_paragraph, R.id.ll_insert_paragraph, R.id.ll_replace_paragraph, R.id.ll_delete_paragraph, R.id.ll_save_paragraph};
    private GridView grid_main_img;
    /**
     * Target of the next uploaded image: a paragraph index into paragraphAdapter, or -1 for the
     * main image; setUploadedImage reads it and resets it to -1 after filling a paragraph.
     */
    private int pos = -1;
    private PostDialog paragraphDialog;
    private PhotoTypeDialog imageSourceDialog;
    private Uri imageUri;
    private PostItemAdapter paragraphAdapter;
    private int select_image_requestcode = 101;
    /**
     * Paragraph picked for insert, replace or delete, or -1 when none; cleared after a delete and
     * after every PostDialog confirm.
     */
    private int selectedIndex = -1;

    private PostPayDialog postSettingDialog;
    private Dialog draftDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: initViews must fill the view fields before switchPostType styles
        // them, and initRecyclerView must create paragraphAdapter before onLoadEnd fills it from a
        // draft.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_want_to_post);
        KeyboardResizer.assist(this);
        m_id = getIntent().getLongExtra("M_ID", 0);
        this.setTitleText("我要发帖");
        setRightText("发布");
        setRightTextVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        initViews();
        switchPostType(0);
        initRecyclerView();
        initImageDialog();
        initMainImageWatcher();
        onLoadEnd();
    }

    /**
     * Restores a local draft, if one exists for this user and circle, into the title, main image,
     * and either the paragraph list (type 0) or the link field (any other type); without a
     * logged-in user nothing is loaded.
     */
    private void onLoadEnd() {
        Long userId = null;
        if (ZHYApplication.getCurrentUser() != null) {
            userId = ZHYApplication.getCurrentUser().getUserId();
        }
        if (userId != null) {
            // Draft key is the decimal digits of the user id followed by those of m_id, so user 12
            // in circle 3 gives 123; savePost and deleteDraft build the same key.
            Long postId = Long.parseLong(userId + "" + m_id);
            Post post = SugarRecord.findById(Post.class, postId);
            if (post != null) {
                edit_post_title.setText(post.getTitle());
                if (!TextUtils.isEmpty(post.getMainImage())) {
                    // Setting this text also fires the main image watcher, which swaps the upload
                    // button for the image grid.
                    tv_upload_all.setText(post.getMainImage());
                }
                if (post.getPostType() == 0) {
                    List<PostItem> list = SugarRecord.find(PostItem.class, "POST_ID = ?", "" + postId);
                    if (list != null && list.size() > 0) {
                        paragraphAdapter.setNewData(list);
                    }
                } else {
                    // Switching to link mode here is needed because onCreate always starts in
                    // original mode.
                    switchPostType(1);
                    edit_link_external.setText(post.getContent());
                }
            }
        }

    }

    /**
     * Removes the stored draft for this user and circle together with its paragraphs, found by the
     * same concatenated key that savePost writes them under.
     */
    private void deleteDraft() {
        Long userId = null;
        if (ZHYApplication.getCurrentUser() != null) {
            userId = ZHYApplication.getCurrentUser().getUserId();
        }
        if (userId != null) {
            Long postId = Long.parseLong(userId + "" + m_id);
            Post post = SugarRecord.findById(Post.class, postId);
            if (post != null) {
                SugarRecord.delete(post);
                // Paragraph rows are only looked up for original-type drafts, since link drafts
                // are saved with no items.
                if (post.getPostType() == 0) {
                    List<PostItem> list = SugarRecord.find(PostItem.class, "POST_ID = ?", "" + postId);
                    if (list != null && list.size() > 0) {
                        SugarRecord.deleteInTx(list);
                    }
                }
            }
        }
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        // Any non-empty title, main image, paragraph list or link counts as content and triggers
        // the save-draft prompt; the paragraph count is checked even while link mode is showing.
        boolean isContent = false;
        if (!TextUtils.isEmpty(edit_post_title.getText().toString())) {
            isContent = true;
        } else if (!TextUtils.isEmpty(tv_upload_all.getText().toString())) {
            isContent = true;
        } else if (paragraphAdapter.getItemCount() > 0) {
            isContent = true;
        } else if (!TextUtils.isEmpty(edit_link_external.getText().toString())) {
            isContent = true;
        }

        if (isContent) {
            showSaveDraftDialog();
        } else {
            super.onHeadLeftButtonClick(v);
        }
    }

    /**
     * Sets up the paragraph list: child image clicks open the photo source dialog for that row,
     * and a plain row click only selects it.
     */
    private void initRecyclerView() {
        paragraphAdapter = new PostItemAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations stops the cross-fade that RecyclerView plays when a row is
        // updated in place through setData.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(paragraphAdapter);
        paragraphAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Both the selection and the upload target follow the tapped row, so an image
                    // picked after this goes into that paragraph.
                    selectedIndex = position;
                    pos = position;
                    paragraphAdapter.setSelectedPosition(position);
                    // The left, right and upload-all image views of a row all open the same source
                    // dialog; the branches differ only by view id.
                    if (view.getId() == R.id.img_left) {
                        if ((imageSourceDialog != null) && (!imageSourceDialog.isShowing())) {
                            imageSourceDialog.setShowDelete(false).show();
                        }
                    } else if (view.getId() == R.id.img_right) {
                        if ((imageSourceDialog != null) && (!imageSourceDialog.isShowing())) {
                            imageSourceDialog.setShowDelete(false).show();
                        }

                    } else if (view.getId() == R.id.img_upload_all) {
                        if ((imageSourceDialog != null) && (!imageSourceDialog.isShowing())) {
                            imageSourceDialog.setShowDelete(false).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        paragraphAdapter.setListener(new PostItemAdapter.ImageActionListener() {
            @Override
            public void onImageAdded(PostItem item) {
                try {
                    // Upload target is taken from the item's sort value, which setUploadedImage
                    // later uses as an adapter index.
                    pos = item.getItemSort();
                    if ((imageSourceDialog != null) && (!imageSourceDialog.isShowing())) {
                        imageSourceDialog.setShowDelete(false).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onImageRemoved(PostItem item) {
                try {
                    int position = item.getItemSort();
                    // Writing the item back at its sort position refreshes that row after the
                    // adapter removed an image from it.
                    paragraphAdapter.setData(position, item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Unlike a child click, a plain row click changes only the selection and leaves
                // pos untouched.
                selectedIndex = position;
                paragraphAdapter.setSelectedPosition(position);
            }
        });
    }

    private void initViews() {
        btn_original = (Button) findViewById(R.id.btn_original);
        btn_link_external = (Button) findViewById(R.id.btn_link_external);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_topic);
        edit_link_external = (EditText) findViewById(R.id.edit_link_external);
        edit_post_title = (ClearEditText) findViewById(R.id.edit_post_title);
        grid_main_img = (GridView) findViewById(R.id.grid_main_img);
        tv_upload_all = (TextView) findViewById(R.id.tv_upload_all);
        img_upload_all = (ImageView) findViewById(R.id.img_upload_all);
        // Each of the five paragraph tool buttons (add, insert, replace, delete, save) is routed
        // to onClick.
        for (int i = 0; i < lls.length; i++) {
            lls[i] = (LinearLayout) findViewById(llResIds[i]);
            lls[i].setOnClickListener(this);
        }
        btn_original.setOnClickListener(this);
        btn_link_external.setOnClickListener(this);
        img_upload_all.setOnClickListener(this);
    }

    private void initImageDialog() {
        // Photo source dialog shared by the main image and every paragraph; the choice is made
        // before it opens by setting pos.
        imageSourceDialog = new PhotoTypeDialog(context,this, new PhotoTypeDialog.PhotoTypeListener() {

            @Override
            public void onPhotoTypeSelected(Dialog dialog, int type) {
                // Type 2 opens the single-pick gallery without a camera entry, answered under
                // select_image_requestcode; type 1 opens the camera, answered under request code
                // 2; any other type just closes the dialog.
                if (type == 2) {
                    ImageSelector.builder().useCamera(false).setSingle(true).start(IWantToPostActivity.this, select_image_requestcode);
                } else if (type == 1) {
                    openCamera();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Central click handler for the type toggle, the paragraph tools, the publish text, the main
     * image button and the three buttons of the save-draft dialog; any exception is shown as an
     * error toast.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_original) {
                switchPostType(0);
            } else if (view.getId() == R.id.btn_link_external) {
                switchPostType(1);
            } else if (view.getId() == R.id.ll_add_paragraph) {
                // Add means reset: with existing paragraphs the user must confirm the reset before
                // the dialog opens in mode 0.
                if (paragraphAdapter.getItemCount() > 0) {
                    showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isConfirmed) {
                            if (isConfirmed) {
                                showParagraphDialog(0, 0);
                            }
                        }
                    }).setContent("确认重置所有段落？").setCancelVisible(true).show();
                } else {
                    showParagraphDialog(0, 0);
                }
            } else if (view.getId() == R.id.ll_insert_paragraph) {
                // Insert, replace and delete all need a selected paragraph and show a hint toast
                // otherwise.
                if (selectedIndex == -1) {
                    ToastUtils.showMessage(context, "请选择需要插入段落");
                    return;
                } else {
                    showParagraphDialog(1, selectedIndex);
                }

            } else if (view.getId() == R.id.ll_replace_paragraph) {
                if (selectedIndex == -1) {
                    ToastUtils.showMessage(context, "请选择需要替换段落");
                    return;
                } else {
                    showParagraphDialog(2, selectedIndex);
                }
            } else if (view.getId() == R.id.ll_delete_paragraph) {
                if (selectedIndex == -1) {
                    ToastUtils.showMessage(context, "请选择需要删除段落");
                    return;
                } else {
                    showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isConfirmed) {
                            if (isConfirmed) {
                                // Removes the paragraph at the selection, then clears the
                                // selection so a later action cannot hit a shifted index.
                                paragraphAdapter.remove(selectedIndex);
                                selectedIndex = -1;
                                paragraphAdapter.setSelectedPosition(-1);
                            }
                        }
                    }).setCancelVisible(true).setContent("确认删除当前段落吗？").show();
                }
            } else if (view.getId() == R.id.ll_save_paragraph) {
                savePost(true, "已保存到本地");
            } else if (view.getId() == rightText.getId()) {
                //发布
                if (validatePost()) {
                    showPostSettingDialog();
                }
            } else if (view.getId() == R.id.img_upload_all) {
                // -1 tells setUploadedImage the next upload is the main image.
                pos = -1;
                if ((imageSourceDialog != null) && (!imageSourceDialog.isShowing())) {
                    imageSourceDialog.setShowDelete(false).show();
                }
            } else if (view.getId() == R.id.tv_to_save_draft) {
                // Leaves the screen only if the draft was really written; savePost returns false
                // when nobody is logged in or the save failed.
                boolean isSaved = savePost(true, "已保存到本地");
                if (draftDialog != null && draftDialog.isShowing()) {
                    draftDialog.dismiss();
                }
                if (isSaved) {
                    onBackPressed();
                }
            } else if (view.getId() == R.id.tv_no_save_draft) {
                if (draftDialog != null && draftDialog.isShowing()) {
                    draftDialog.dismiss();
                }
                onBackPressed();
            } else if (view.getId() == R.id.tv_cancel_draft) {
                if (draftDialog != null && draftDialog.isShowing()) {
                    draftDialog.dismiss();
                }
            }
        } catch (Exception e) {
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the post can be published, showing a toast for the first missing piece:
     * title, then main image, then per-type content.
     */
    private boolean validatePost() {
        String title = edit_post_title.getText().toString();
        String mainImg = tv_upload_all.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showMessage(context, "请输入帖子标题");
            return false;
        } else if (TextUtils.isEmpty(mainImg)) {
            ToastUtils.showMessage(context, "请上传帖子主图");
            return false;
        } else if (postType == 0) {
            List<PostItem> paragraphs = paragraphAdapter.getData();
            if (paragraphs == null || paragraphs.size() == 0) {
                ToastUtils.showMessage(context, "发布原创帖子至少发布一个段落");
                return false;
            }
            // Type 0 paragraphs need text, type 1 need an image, and any other type needs both;
            // the toast numbers them from 1, so sort value 2 is reported as paragraph 3.
            for (PostItem item : paragraphs) {
                int index = (item.getItemSort() + 1);
                if (item.getItemType() != 1 && TextUtils.isEmpty(item.getItemText())) {
                    ToastUtils.showMessage(context, "请补充第" + index + "段落文本内容");
                    return false;
                }
                if (item.getItemType() != 0 && TextUtils.isEmpty(item.getItemImg())) {
                    ToastUtils.showMessage(context, "请上传第" + index + "段落图片");
                    return false;
                }
            }
            return true;
        } else {
            String link = edit_link_external.getText().toString();
            if (TextUtils.isEmpty(link)) {
                ToastUtils.showMessage(context, "请添加链接地址");
                return false;
            }
            return true;
        }
    }

    /**
     * 0 means an original post with paragraphs, any other value means a link post; set only
     * through switchPostType and copied into the saved model.
     */
    private int postType;

    /**
     * Highlights the chosen type button and shows the matching editor; the hidden panels stay
     * INVISIBLE and keep their content, so switching back loses nothing.
     */
    private void switchPostType(int type) {
        postType = type;
        if (type == 0) {
            btn_original.setBackgroundResource(R.drawable.bg_btn_blue_four);
            btn_link_external.setBackgroundResource(R.color.transparent);
            btn_original.setTextColor(getResources().getColor(R.color.white));
            btn_link_external.setTextColor(getResources().getColor(R.color.color_00B7EE));
            findViewById(R.id.ll_original).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_original_fun).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_link_external).setVisibility(View.INVISIBLE);
        } else {
            btn_link_external.setBackgroundResource(R.drawable.bg_btn_blue_four);
            btn_original.setBackgroundResource(R.color.transparent);
            btn_link_external.setTextColor(getResources().getColor(R.color.white));
            btn_original.setTextColor(getResources().getColor(R.color.color_00B7EE));
            findViewById(R.id.ll_original).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_original_fun).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_link_external).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the main image grid in step with tv_upload_all, whose text is the uploaded main image
     * URL and the single source of truth for it.
     */
    private void initMainImageWatcher() {
        tv_upload_all.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s == null || TextUtils.isEmpty(s.toString())) {
                        img_upload_all.setVisibility(View.VISIBLE);
                        grid_main_img.setVisibility(View.GONE);
                        // With no main image the upload button returns and the grid gets an empty
                        // adapter.
                        grid_main_img.setAdapter(new ImageGridAdapter(new ArrayList<String>()));
                    } else {
                        img_upload_all.setVisibility(View.GONE);
                        grid_main_img.setVisibility(View.VISIBLE);
                        String tempPath = tv_upload_all.getText().toString();
                        List<String> newArray = new ArrayList<>();
                        newArray.add(tempPath);
                        // The "-1" entry is a marker that ImageGridAdapter renders as an upload
                        // tile, so the grid shows the image followed by an upload button.
                        newArray.add("-1");
                        grid_main_img.setAdapter(new ImageGridAdapter(newArray));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Opens PostDialog in mode 0 (reset), 1 (insert) or 2 (replace) at the given position, closing
     * any dialog still showing; the result comes back through dialogCallback.
     */
    private void showParagraphDialog(int source, int position) {
        if (paragraphDialog != null && paragraphDialog.isShowing()) {
            paragraphDialog.dismiss();
        }

        // There are at most 9 paragraphs in total, e.g. 4 existing leaves room for 5 more, while a
        // reset (mode 0) replaces them all and may use all 9. Only insert (mode 1) is blocked at
        // zero; reset and replace still open the dialog.
        int maxCount = 9;
        if (source != 0 && paragraphAdapter.getItemCount() > 0) {
            maxCount = (9 - paragraphAdapter.getItemCount());
        }
        // With 9 existing paragraphs an insert computes 0 and only the limit toast is shown.
        if (source == 1 && maxCount <= 0) {
            ToastUtils.showMessage(context, "段落已达上限，不能继续插入段落");
        } else {
            paragraphDialog = new PostDialog(context, dialogCallback)
                    .setMode(source)
                    .setPosition(position)
                    .setMaxCount(maxCount);
            paragraphDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 2 && resultCode == RESULT_OK) {
                if (null != data && null != data.getData()) {
                    // When the camera result carries no data URI, the inherited photoUri is used
                    // instead.
                    imageUri = data.getData();
                } else {
                    imageUri = photoUri;
                }
                Bitmap bitmap = (MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));
                // The bitmap is written to local storage first; an empty path skips the upload.
                String localPath = StorageUtils.saveBitmap(bitmap);
                if (!TextUtils.isEmpty(localPath)) {
                    LoadingDialog.showLoading(context);
                    startRequestByKey(localPath, 31);
                }
            } else if (requestCode == select_image_requestcode && data != null) {
                List<String> resultList = data.getStringArrayListExtra("select_result");
                // Every returned path starts its own upload, but all of them use the same pos, so
                // with the single-pick gallery this loop normally runs once.
                for (String item : resultList) {
                    File file = new File(item);
                    imageUri = Uri.fromFile(file);
                    LoadingDialog.showLoading(context);
                    startRequestByKey(item, 31);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places an uploaded image URL: into the paragraph at pos, or into tv_upload_all when pos is
     * -1.
     */
    private void setUploadedImage(String path) {
        if (pos != -1) {
            PostItem tempItem = paragraphAdapter.getItem(pos);
            // Only type 1 paragraphs collect several images, joined by commas, so "a.jpg" plus
            // "b.jpg" becomes "a.jpg,b.jpg"; any other type, or an empty type 1 paragraph, just
            // takes the new path.
            if (TextUtils.isEmpty(tempItem.getItemImg()) || tempItem.getItemType() != 1) {
                tempItem.setItemImg(path);
            } else {
                tempItem.setItemImg(tempItem.getItemImg() + "," + path);
            }
            paragraphAdapter.setData(pos, tempItem);
            paragraphAdapter.notifyDataSetChanged();
            // Resetting pos makes an upload that is started without first choosing a paragraph go
            // to the main image.
            pos = -1;
            LoadingDialog.dismissLoading(context);
        } else {
            tv_upload_all.setText(path);
        }
    }

    private double price;
    private int topType = 0;
    private boolean pushEnabled = false;

    /**
     * Opens the publishing cost dialog seeded with the last confirmed top type and push flag; its
     * confirm stores the new choices and either publishes or asks for a recharge.
     */
    private void showPostSettingDialog() {

        if (postSettingDialog != null && postSettingDialog.isShowing()) {
            postSettingDialog.dismiss();
        }

        postSettingDialog = new PostPayDialog(this, topType, pushEnabled, new PostPayDialog.PostPayListener() {
            @Override
            public void onConfirm(Dialog dialog, int topType, boolean isPush, double split, double total) {
                IWantToPostActivity.this.topType = topType;
                IWantToPostActivity.this.pushEnabled = isPush;
                price = total;
                // A split of 0 publishes directly, while a split above 0 opens the recharge dialog
                // and publishes nothing; a negative split does nothing.
                if (split == 0) {
                    String tipMessage = "";
                    // Top type 1 and 2 first show a notice that the essence or pinned placement
                    // lasts one month and publish only on confirm; top type 0 publishes straight
                    // away.
                    if (topType == 1) {
                        tipMessage = "帖子加精华平台仅保留一个月时长哦";
                    } else if (topType == 2) {
                        tipMessage = "帖子加精华置顶平台仅保留一个月时长哦";
                    }
                    if (!TextUtils.isEmpty(tipMessage)) {
                        showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean isConfirmed) {
                                if (isConfirmed) {
                                    savePost(false, "");
                                }
                            }
                        }).setContent(tipMessage)
                                .setSubmitText("确定发布")
                                .setCancelText("取消发布")
                                .setCancelVisible(true)
                                .show();

                    } else {
                        savePost(false, "");
                    }
                } else if (split > 0) {
                    showGoldBeanDialog();
                }
            }
        });
        postSettingDialog.loadCost(m_id);

    }

    private RechargeDialog goldBeanDialog;

    /**
     * Replaces any showing recharge dialog with a new one whose recharge action opens
     * GoldBeanRechargeActivity under request code 218.
     */
    private void showGoldBeanDialog() {
        if (goldBeanDialog != null && goldBeanDialog.isShowing()) {
            goldBeanDialog.dismiss();
        }

        goldBeanDialog = new RechargeDialog(this,
                new RechargeDialog.RechargeListener() {
                    @Override
                    public void onRecharge() {
                        Intent rechargeIntent = new Intent(context, GoldBeanRechargeActivity.class);
                        startActivityForResult(rechargeIntent, 218);
                    }
                });

        goldBeanDialog.show();

    }


    /**
     * Builds a Post from the screen and either stores it as the local draft (saveLocal true) or
     * sends it as JSON under request key 105. Returns true once the save or request has started,
     * false when nobody is logged in or an exception was caught.
     */
    private boolean savePost(boolean saveLocal, String toastMsg) {

        try {
            Long userId = null;
            if (ZHYApplication.getCurrentUser() != null) {
                userId = ZHYApplication.getCurrentUser().getUserId();
            }
            if (userId == null) {
                ToastUtils.showMessage(context, "需要登录才能保存或发布哟");
            } else {
                LoadingDialog.showLoading(context);
                Post model = new Post();
                model.setUserId(userId);
                model.setCircleId(m_id);
                model.setTitle(edit_post_title.getText().toString());
                model.setMainImage(tv_upload_all.getText().toString());
                model.setSate(1);
                // Top type maps to flags: 1 sets only essence, 2 sets essence, top and
                // add-essence-top, and any other value clears all three.
                if (topType == 1) {
                    model.setTop(0);
                    model.setEssence(1);
                    model.setAddEssenceTop(0);
                } else if (topType == 2) {
                    model.setTop(1);
                    model.setEssence(1);
                    model.setAddEssenceTop(1);
                } else {
                    model.setTop(0);
                    model.setEssence(0);
                    model.setAddEssenceTop(0);
                }
                model.setPostType(postType);
                model.setPush(pushEnabled ? 1 : 0);

                // An original post carries its paragraphs and a link post carries the link as
                // content, never both.
                if (postType == 0) {
                    model.setPostItems(paragraphAdapter.getData());
                } else {
                    model.setContent(edit_link_external.getText().toString());
                }
                if (saveLocal) {
                    // The fixed id makes each save overwrite the single draft for this user and
                    // circle.
                    Long postId = Long.parseLong(userId + "" + m_id);
                    model.setId(postId);
                    SugarRecord.save(model);
                    // Old paragraph rows are deleted before the current ones are saved, so removed
                    // paragraphs do not come back when the draft is reloaded.
                    List<PostItem> oldItems = SugarRecord.find(PostItem.class, "POST_ID = ?", "" + postId);
                    if (oldItems != null && oldItems.size() > 0) {
                        SugarRecord.deleteInTx(oldItems);
                    }
                    List<PostItem> items = model.getPostItems();
                    if (items != null && items.size() > 0) {
                        for (PostItem item : items) {
                            item.setPostId(postId);
                            SugarRecord.save(item);
                        }
                    }
                    if (!TextUtils.isEmpty(toastMsg)) {
                        ToastUtils.showMessage(context, toastMsg);
                    }
                    LoadingDialog.dismissLoading(context);
                } else {
                    // For the remote path the loading dialog stays up until onSuccess handles key
                    // 105.
                    startRequestByKey(JsonUtils.toJson(model), 105);
                }
                return true;
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
        }
        return false;
    }

    /**
     * Applies a confirmed PostDialog: mode 0 replaces the whole list, mode 1 inserts the items
     * before or after position, and any other mode replaces the row at position with the first
     * returned item.
     */
    private PostDialog.PostCloseListener dialogCallback = new PostDialog.PostCloseListener() {
        @Override
        public void onConfirm(List<PostItem> items, int sourceIndex, int position, boolean isAfterPosition) {
            if (sourceIndex == 0) {
                paragraphAdapter.setNewData(items);
            } else if (sourceIndex == 1) {
                if (isAfterPosition) {
                    // Inserting after the selected row uses position + 1, so with rows 0..3 and
                    // position 1 the new items start at index 2.
                    paragraphAdapter.addData(position + 1, items);
                } else {
                    paragraphAdapter.addData(position, items);
                }
                paragraphAdapter.notifyDataSetChanged();
            } else {
                paragraphAdapter.setData(position, items.get(0));
            }
            // Any edit shifts or replaces rows, so the selection is cleared rather than left
            // pointing at a different paragraph.
            selectedIndex = -1;
            paragraphAdapter.setSelectedPosition(-1);
        }
    };


    @Override
    public Object parseResponse(int key, String json) throws Exception {
        if (key == 105) {
            return ApiClient.post("api/Post/savePost", json, Object.class);
        }
        return super.parseResponse(key, json);
    }

    @Override
    public void onSuccess(int key, Object response) {
        try {
            if (key == 31) {
                ResultJson result = (ResultJson) response;
                if (result.getCode() == 200) {
                    setUploadedImage(((AppFile) result.getData()).getCompleteUrl());
                } else {
                    ToastUtils.showMessage(context, result.getMessage());
                }
                LoadingDialog.dismissLoading(context);
            } else if (key == 105) {
                ResultJson result = (ResultJson) response;
                if (result.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // The same list update action is broadcast with four integer values so that
                    // each listening list can refresh.
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 20);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 21);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 47);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 48);
                    //删除草稿
                    deleteDraft();
                    ToastUtils.showMessage(context, "帖子发布成功,可在我发布的帖子中查看帖子审核状态");
                    finish();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }


    /**
     * Builds the bottom sheet asking whether to save a draft before leaving; its three buttons are
     * dispatched by id in onClick, which also closes it.
     */
    private void showSaveDraftDialog() {
        draftDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_save_draft, null);
        TextView tv_to_save_draft = (TextView) contentView.findViewById(R.id.tv_to_save_draft);
        TextView tv_no_save_draft = (TextView) contentView.findViewById(R.id.tv_no_save_draft);
        TextView tv_cancel_draft = (TextView) contentView.findViewById(R.id.tv_cancel_draft);
        tv_to_save_draft.setOnClickListener(this);
        tv_no_save_draft.setOnClickListener(this);
        tv_cancel_draft.setOnClickListener(this);
        draftDialog.setContentView(contentView);
        draftDialog.setCanceledOnTouchOutside(true);
        draftDialog.show();
        // Gravity and animation are applied after show, on the dialog's window.
        draftDialog.getWindow().setGravity(Gravity.BOTTOM);
        draftDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
    }

    /**
     * 图片展示适配器
     */
    class ImageGridAdapter extends BaseAdapter {

        /**
         * Entries are main image URLs plus the "-1" marker for the upload tile.
         */
        private List<String> imagePaths;

        public ImageGridAdapter(List<String> list) {
            this.imagePaths = list;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return getImagePath(position);
        }

        public String getImagePath(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through the holder tag, then binds either the upload tile or an image
         * with its delete button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img_delete_red, parent,
                        false);
                holder = new ImageViewHolder();
                holder.uploadImage = (ImageView) convertView.findViewById(R.id.img_upload);
                holder.deleteImage = (ImageView) convertView.findViewById(R.id.img_delete);


                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            // The marker cell hides the delete button and reopens the source dialog for the main
            // image, resetting pos to -1 first.
            if ("-1".equals(imagePaths.get(position))) {// 最后一个图片
                holder.deleteImage.setVisibility(View.GONE);
                holder.uploadImage.setImageResource(R.mipmap.icon_uploadimg_gray);
                holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pos = -1;
                        if ((imageSourceDialog != null) && (!imageSourceDialog.isShowing())) {
                            imageSourceDialog.setShowDelete(false).show();
                        }
                    }
                });
            } else {
                holder.deleteImage.setVisibility(View.VISIBLE);
                ImageViewAware imageAware = new ImageViewAware(holder.uploadImage, false);
                ImageLoader.getInstance().displayImage(getImagePath(position),
                        imageAware);
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text is enough to remove the main image, because the text
                        // watcher rebuilds the grid and brings back the upload button.
                        tv_upload_all.setText("");
                    }
                });
            }
            return convertView;

        }

        /**
         * Caches the two image views of a grid cell so getView looks them up only once per
         * inflated cell.
         */
        class ImageViewHolder {

            public ImageView uploadImage;
            public ImageView deleteImage;

        }
    }
}
