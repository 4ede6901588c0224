/*
 * Collects text, emoji and picture paths in a bottom sheet and saves them as one comment. Views
 * exist only after onCreate, so addPickedImages keeps paths until the grid is ready. send copies
 * the state, runs upload and save on a new thread and posts every outcome back through handler,
 * which clears the sending flag, closes the loading dialog and tells the listener; on success the
 * comment lists are told to reload and the sheet closes. The reply fields from the constructor go
 * into the comment only when isReply is true.
 */
package com.albetec.travel.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.albetec.travel.R;
import com.albetec.travel.adapter.EmojiAdapter;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.Comment;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.rong.imkit.model.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet for writing a comment on a post, or a reply to a comment, with emoji and up to nine
 * pictures. Emoji come from a panel (EmojiAdapter) and go into the text where the cursor is.
 * Pictures are picked through the hosting activity (request code 1010, results handed back with
 * addPickedImages), uploaded on send, and the comment is then saved on the server.
 */
public class CommentDialog extends Dialog implements View.OnClickListener {
    /**
     * Request code the hosting activities listen for to pass picked pictures back.
     */
    private static final int PICK_IMAGES_REQUEST = 1010;
    /**
     * Decides both when picking is refused and whether the grid shows an add cell.
     */
    private static final int MAX_IMAGES = 9;
    /**
     * Item returned for the add cell; getView tells it apart from paths with equals.
     */
    private static final String ADD_MARKER = "-1";
    /**
     * The emoji of the panel: code point and picture.
     */
    private static final int[][] EMOJIS = {
            {0x1F642, R.drawable.emoji_smile}, {0x1F600, R.drawable.emoji_grin},
            {0x1F602, R.drawable.emoji_joy}, {0x1F60D, R.drawable.emoji_heart_eyes},
            {0x1F609, R.drawable.emoji_wink}, {0x1F605, R.drawable.emoji_sweat_smile},
            {0x1F622, R.drawable.emoji_cry}, {0x1F62E, R.drawable.emoji_surprised},
            {0x1F620, R.drawable.emoji_angry}, {0x1F60E, R.drawable.emoji_cool},
            {0x1F62A, R.drawable.emoji_sleepy}, {0x1F60B, R.drawable.emoji_yum},
            {0x1F618, R.drawable.emoji_kiss}, {0x1F610, R.drawable.emoji_neutral},
            {0x2764, R.drawable.emoji_heart}, {0x2B50, R.drawable.emoji_star}};
    /**
     * Used for toasts, inflating and the loading dialog; activity is the one the picker starts
     * from.
     */
    private Context context;
    private Activity activity;
    private boolean isReply;
    private String replyName;
    private Long postId;
    private Long replyUserId;
    private Long replyCommentId;
    private Long mainCommentId;
    private CommentSentListener listener;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the dialog; worker results come back through it.
     */
    private Handler handler = new Handler();
    private EditText contentEdit;
    private GridView imageGrid;
    private GridView emojiGrid;
    /**
     * Local file paths in grid order, without duplicates or empty entries, at most MAX_IMAGES of
     * them.
     */
    private List<String> imagePaths = new ArrayList<>();
    private ImageGridAdapter imageAdapter;
    /**
     * True from the start of a send until its result is handled through handler; taps on send in
     * between do nothing.
     */
    private boolean sending;

    /**
     * @param isReply        true to answer the comment replyCommentId written by replyName
     * @param replyUserId    author of the answered comment (Comment.replayId, as NormalAdapter reads it)
     * @param replyCommentId the answered comment (Comment.comCommentId)
     * @param mainCommentId  top-level comment the reply belongs to; 0 for a comment on the post
     */
    public CommentDialog(Context context, Activity activity, boolean isReply, String replyName, Long postId,
                         Long replyUserId, Long replyCommentId, Long mainCommentId) {
        // Bottom placement and full width are set later in initViews.
        super(context, R.style.BottomDialog);
        this.context = context;
        this.activity = activity;
        this.isReply = isReply;
        this.replyName = replyName;
        this.postId = postId;
        this.replyUserId = replyUserId;
        this.replyCommentId = replyCommentId;
        this.mainCommentId = mainCommentId;
    }

    public CommentDialog setCommentListener(CommentSentListener listener) {
        this.listener = listener;
        // Returns this so the call can be chained after the constructor.
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        setCanceledOnTouchOutside(true);
        // Views are looked up here rather than in the constructor because the content view is only
        // set in onCreate, which runs when the dialog is first shown.
        initViews();
    }

    private void initViews() {
        contentEdit = findViewById(R.id.edit_comment_content);
        imageGrid = findViewById(R.id.gv_comment_images);
        ImageView pictureButton = findViewById(R.id.img_comment_picture);
        pictureButton.setImageResource(R.mipmap.icon_album);
        pictureButton.setOnClickListener(this);
        findViewById(R.id.img_comment_emoji).setOnClickListener(this);
        initEmojiPanel();
        findViewById(R.id.tv_comment_send).setOnClickListener(this);
        // The hint names the person answered only for a reply that has a name; otherwise the plain
        // comment hint is used.
        if (isReply && !TextUtils.isEmpty(replyName)) {
            contentEdit.setHint("回复" + replyName + "：");
        } else {
            contentEdit.setHint("写评论…");
        }
        imageAdapter = new ImageGridAdapter();
        imageGrid.setAdapter(imageAdapter);
        // Hides the grid while no paths are held and shows any added before the views existed.
        refreshImages();

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The keyboard opens with the sheet, and the window is resized so the sheet sits above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initEmojiPanel() {
        emojiGrid = findViewById(R.id.gv_comment_emoji);
        List<Emoji> emojis = new ArrayList<>();
        for (int[] emoji : EMOJIS) {
            // Only the picture goes into the panel item; the code point stays in EMOJIS and is
            // looked up on click.
            emojis.add(new Emoji(emoji[1]));
        }
        emojiGrid.setAdapter(new EmojiAdapter(context, emojis, 0));
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's id is taken as a row index into EMOJIS, so it must lie within
                // the table's 16 rows.
                insertEmoji(EMOJIS[(int) id][0]);
            }
        });
    }

    /**
     * Replaces the selected text, or inserts at the cursor.
     */
    private void insertEmoji(int codePoint) {
        // Character.toChars gives two chars for code points above the basic plane and one for the
        // rest.
        String emoji = new String(Character.toChars(codePoint));
        // A negative selection, meaning none, is treated as the start of the text.
        int start = Math.max(contentEdit.getSelectionStart(), 0);
        int end = Math.max(contentEdit.getSelectionEnd(), 0);
        // Start can be past end after a backwards selection, so the pair is ordered; with a bare
        // cursor at 3 both are 3 and the emoji is inserted there.
        contentEdit.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    /**
     * Adds pictures returned by the picker; pictures already chosen are kept and the total stays
     * at most nine. A null list is ignored.
     */
    public void addPickedImages(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            // Checked before each path: with seven chosen and four picked, two are added, the
            // toast shows at the third and the rest are dropped.
            if (imagePaths.size() >= MAX_IMAGES) {
                ToastUtils.showMessage(context, "最多只能添加" + MAX_IMAGES + "张图片");
                break;
            }
            // Empty and repeated paths are skipped without counting toward the limit.
            if (!TextUtils.isEmpty(path) && !imagePaths.contains(path)) {
                imagePaths.add(path);
            }
        }
        // Before onCreate the adapter does not exist; the paths are kept and shown when initViews
        // refreshes the grid.
        if (imageAdapter != null) {
            refreshImages();
        }
    }

    private void refreshImages() {
        // With no paths the whole grid, add cell included, is gone, so the first picture has to
        // come through the album button.
        imageGrid.setVisibility(imagePaths.isEmpty() ? View.GONE : View.VISIBLE);
        imageAdapter.notifyDataSetChanged();
    }

    private void pickImages() {
        if (imagePaths.size() >= MAX_IMAGES) {
            ToastUtils.showMessage(context, "最多只能添加" + MAX_IMAGES + "张图片");
            return;
        }
        // Several pictures may be chosen with the camera off; the limit of nine is enforced
        // afterwards in addPickedImages, not by the picker.
        ImageSelector.builder().useCamera(false).setSingle(false).start(activity, PICK_IMAGES_REQUEST);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_comment_picture) {
            pickImages();
        } else if (view.getId() == R.id.img_comment_emoji) {
            // Each tap flips the panel between shown and gone.
            emojiGrid.setVisibility(emojiGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (view.getId() == R.id.tv_comment_send) {
            send();
        }
    }

    private void send() {
        // Stops a second tap from starting another save of the same comment.
        if (sending) {
            return;
        }
        // Surrounding whitespace is trimmed; blank text stops the send with a toast even when
        // pictures are chosen.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showMessage(context, isReply ? "请输入回复内容" : "请输入评论内容");
            return;
        }
        // When not logged in the method just returns; the flag is not yet set, so a later tap can
        // try again.
        if (!GuideHelper.isLoggedIn(context)) {
            return;
        }
        sending = true;
        LoadingDialog.showLoading(context);
        // A copy, so deleting a picture during the upload does not change the list the worker
        // reads.
        final List<String> paths = new ArrayList<>(imagePaths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient apiClient = ApiClient.getInstance(context);
                    String imageUrls = null;
                    if (!paths.isEmpty()) {
                        // All pictures go up in one request; the result items are read as AppFile.
                        ResultListJson upload = apiClient.uploadFiles("api/FileUpload/fileUploads", paths, AppFile.class);
                        // A code other than 200 or missing data ends the send here, before the
                        // comment is saved.
                        if (upload.getCode() != 200 || upload.getData() == null) {
                            onSendFinished(false, upload.getMessage());
                            return;
                        }
                        StringBuilder urls = new StringBuilder();
                        for (Object item : upload.getData()) {
                            if (urls.length() > 0) {
                                urls.append(",");
                            }
                            // Joined in result order with commas, e.g. two files give "url1,url2".
                            urls.append(((AppFile) item).getCompleteUrl());
                        }
                        imageUrls = urls.toString();
                    }
                    Comment comment = new Comment();
                    comment.setPostId(postId);
                    comment.setCommentContent(content);
                    // Stays null when no pictures were chosen.
                    comment.setImageUrls(imageUrls);
                    // A null id is sent as 0.
                    comment.setMainCommentId(mainCommentId == null ? 0L : mainCommentId);
                    if (ZHYApplication.getCurrentUser() != null) {
                        // Without a current user the user id is left unset.
                        comment.setUserId(ZHYApplication.getCurrentUser().getUserId());
                    }
                    // A plain comment carries none of the reply fields, whatever the constructor
                    // was given.
                    if (isReply) {
                        comment.setComCommentId(replyCommentId);
                        comment.setReplayId(replyUserId);
                        comment.setBeCommentUserName(replyName);
                    }
                    ResultJson result = apiClient.requestObjectWithParam("api/Comment/saveComment", JsonUtils.toJson(comment), Object.class);
                    // Success means code 200; the server's message is shown only on failure.
                    onSendFinished(result.getCode() == 200, result.getMessage());
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sending = false;
                            LoadingDialog.dismissLoading(context);
                            ToastUtils.showError(context, e);
                            if (listener != null) {
                                listener.onCommentSent(false, postId);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Called on the worker thread; reports on the main thread.
     */
    private void onSendFinished(final boolean success, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so the user can send again after a failure.
                sending = false;
                LoadingDialog.dismissLoading(context);
                if (success) {
                    ToastUtils.showMessage(context, isReply ? "回复成功" : "评论成功");
                    // Comment lists of the post details (59), all comments (60) and replies (61).
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 59);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 60);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 61);
                    // The sheet may already have been closed by a tap outside while the request
                    // ran.
                    if (isShowing()) {
                        dismiss();
                    }
                } else {
                    ToastUtils.showMessage(context, message);
                }
                // The listener hears both outcomes, after the toast and the broadcasts.
                if (listener != null) {
                    listener.onCommentSent(success, postId);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The slide animation style is applied each time the sheet is shown.
        getWindow().setWindowAnimations(R.style.AnimBottom);
    }

    /**
     * Picked pictures with a delete mark each, then an add cell while fewer than nine are chosen.
     */
    class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for adding while below the limit: three paths give four cells, nine
            // give nine.
            return imagePaths.size() < MAX_IMAGES ? imagePaths.size() + 1 : imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            // The position past the last path belongs to the add cell.
            return position < imagePaths.size() ? imagePaths.get(position) : ADD_MARKER;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are reused, so each branch below resets what the other branch may have set
                // on the same views.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img_delete_red, parent, false);
            }
            ImageView uploadImage = (ImageView) convertView.findViewById(R.id.img_upload);
            ImageView deleteImage = (ImageView) convertView.findViewById(R.id.img_delete);
            if (ADD_MARKER.equals(getItem(position))) {
                deleteImage.setVisibility(View.GONE);
                // Stops a pending load from a reused picture cell from drawing over the add icon.
                ImageLoader.getInstance().cancelDisplayTask(uploadImage);
                uploadImage.setImageResource(R.mipmap.icon_uploadimg_gray);
                uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImages();
                    }
                });
            } else {
                deleteImage.setVisibility(View.VISIBLE);
                // Paths are local files, so they are wrapped in the file scheme the image loader
                // reads.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePaths.get(position)), uploadImage);
                // Drops an add listener left on a reused cell, so tapping a picture does nothing.
                uploadImage.setOnClickListener(null);
                deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position this cell was bound with; refreshImages rebinds the
                        // cells, so the later positions shift down by one.
                        imagePaths.remove(position);
                        refreshImages();
                    }
                });
            }
            return convertView;
        }
    }

    public interface CommentSentListener {
        /**
         * Runs through handler for both success and failure, with the post the comment was for.
         */
        void onCommentSent(boolean success, Long postId);
    }
}
