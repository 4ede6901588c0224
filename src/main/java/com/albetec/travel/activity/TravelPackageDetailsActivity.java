/*
 * Shows one guide package's details, fetched by the id passed as the M_ID extra, and drives its
 * actions: buying, adding to the cart, downloading, following, sharing, scoring, opening its
 * circle and chatting with its author. Each server call goes through the base activity's request
 * calls with a numeric flag; parseResponse builds the result for that flag and onSuccess applies
 * it to the screen. Flag 19 loads the package into guidePackage, which several actions and the
 * download broadcast receiver need before they act; offline it falls back to JSON cached in
 * LocalPackage. Downloading chains flag 87, a local DownloadModel check, downloadPackage and flag
 * 23, which caches the package's routes.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.MustModel;
import com.albetec.travel.model.RecommondResponce;
import com.albetec.travel.model.ScenicRouteResponse;
import com.albetec.travel.model.local.DownloadModel;
import com.albetec.travel.model.local.HomeMapView;
import com.albetec.travel.model.local.LocalPackage;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.DensityUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.ConfirmDialog.OnConfirmResultListener;
import com.albetec.travel.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TravelPackageDetailsActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Read once from the M_ID extra; 0 means missing and closes the screen in onCreate. It keys
	 * every request and the LocalPackage row.
	 */
	private Long packageId;
	/**
	 * Null until flag 19 succeeds; the click handlers that need it check for null before acting.
	 */
	private GuidePackgeResponse guidePackage;

	private ImageView packageTopImage;
	private TextView packageTitleText;
	private LinearLayout starScoreLayout;
	private Button scoreButton;
	private Button quanziButton;
	private Button careButton;
	private TextView spotCountText;
	private TextView authorText;
	private TextView buyText;
	private TextView facilitiesCountText;
	private TextView voiceCountText;
	private TextView updateStateText;
	private TextView careCountText;
	private TextView useCountText;
	private TextView downloadText;
	private TextView moneyText;
	private TextView versionText;
	private TextView summaryText;
	private LinearLayout mustContainer;

	/**
	 * Indexed by MustModel index: 0 play, 1 eat, 2 buy, matching the order fillPackage builds its
	 * list in.
	 */
	private int[] mustIcons = new int[] { R.mipmap.pic_mustplay,
		R.mipmap.pic_musteat, R.mipmap.pic_mustbuy };

	/**
	 * onLoadEnd gives each of these layouts this activity as click listener; the array length also
	 * sizes buttonLayouts.
	 */
	private int[] buttonIds = new int[] { R.id.ll_immediately_buy,
			R.id.ll_immediately_download, R.id.ll_spot_guide,
			R.id.ll_in_travel, R.id.ll_chat_author, R.id.ll_join_car };

	private LinearLayout[] buttonLayouts = new LinearLayout[buttonIds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("导游包详情");

		setMoreLayoutVisibility(View.VISIBLE);
		setMoreImageResource(R.mipmap.icon_share);
		moreLayout.setOnClickListener(this);

		setContentView(R.layout.activity_travel_package);
		// Must run after setContentView, because it looks up views of that layout.
		onLoadEnd();
		packageId = getIntent().getLongExtra("M_ID", 0);
		// An absent extra yields the default 0, which is treated as a missing id.
		if (packageId == null || packageId == 0) {
			ToastUtils.show(context, "导游包Id不能为空");
			finish();
		} else {
			// Refreshes the downloaded label when download state changes. This reads guidePackage,
			// which stays null until request 19 succeeds, so a broadcast arriving earlier is ignored.
			// It is unregistered by name in onDestroy.
			BroadcastManager.getInstance(context).register("SELF_GUIDE_UPDATE_DOWNLOAD_STATE_TRAVEL", new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (guidePackage == null) {
						return;
					}
					// The row is keyed by the package's own id; only download == 1 counts as
					// finished, and any other value or no row shows the not-downloaded label, as
					// in fillPackage.
					DownloadModel downloadModel = SugarRecord.findById(DownloadModel.class, guidePackage.getGuidePackageId());
					if (downloadModel == null) {
						downloadText.setText("未下载");
					} else {
						if (downloadModel.getDownload() == 1) {
							downloadText.setText("已下载");
						} else {
							downloadText.setText("未下载");
						}
					}
				}
			});
			// The dialog stays up until flag 19 either fills the package, since fillPackage
			// dismisses it, or fails.
			LoadingDialog.show(context);
			startRequestByFlag(19, false);
		}
	}

	/**
	 * Rebuilds the sections from scratch: old views are removed first so that a reload through
	 * flag 19 doesn't duplicate them. An empty or null list leaves the container empty; a section
	 * whose own item list is empty is still inflated but set to GONE.
	 */
	private void fillMustList(List<MustModel> list) {
		mustContainer.removeAllViews();
		if (list == null || list.size() == 0){
			return;
		}
		// Width 0 with weight 1 splits each row into equal thirds; params2 adds 10dp side margins
		// for the middle cell only.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f);
		params2.setMargins(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), 0);

		for (int i = 0; i < list.size(); i++) {

			View view = LayoutInflater.from(context).inflate(R.layout.item_view_travel_package, null);
			ImageView imgTop = view.findViewById(R.id.img_top);
			TextView tvTopMore = view.findViewById(R.id.tv_top_more);
			LinearLayout llImg = view.findViewById(R.id.ll_img);
			llImg.removeAllViews();

			final MustModel mustModel = list.get(i);
			tvTopMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MoreMustActivity.class);
					// The index picks the target page: 0 gives PAGE_TYPE 2 and M_TYPE 1, 1 gives 3
					// and 2, anything else gives 4 and 3, each with its matching title.
					if (mustModel.getIndex() == 0) {
						intent.putExtra("PAGE_TYPE", 2);
						intent.putExtra("M_TYPE", 1);
						intent.putExtra("M_TITLE", "更多必玩");
					} else if (mustModel.getIndex() == 1) {
						intent.putExtra("PAGE_TYPE", 3);
						intent.putExtra("M_TYPE", 2);
						intent.putExtra("M_TITLE", "更多必吃");
					} else {
						intent.putExtra("PAGE_TYPE", 4);
						intent.putExtra("M_TYPE", 3);
						intent.putExtra("M_TITLE", "更多必购");
					}
					intent.putExtra("M_ID", packageId);
					startActivity(intent);
				}
			});
			List<RecommondResponce> itemList = mustModel.getMusts();
			if(itemList != null && itemList.size() > 0){
				// Three cells are always added so the grid stays fixed: with 2 items, cells 0 and
				// 1 show them and cell 2 is INVISIBLE, keeping its space so the shown items don't
				// widen.
				for (int j = 0; j < 3; j++) {
					LinearLayout mustLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_base_img, null);
					ImageView imgMust = mustLayout.findViewById(R.id.img_must);
					TextView tvMustName = mustLayout.findViewById(R.id.tv_must_name);
					if (j == 1) {
						mustLayout.setLayoutParams(params2);
					} else {
						mustLayout.setLayoutParams(params);
					}
					llImg.addView(mustLayout);
					if (j < itemList.size()) {
						RecommondResponce item = itemList.get(j);
						mustLayout.setVisibility(View.VISIBLE);
						GuideHelper.loadImage(item.getImgUrl(), imgMust, false);
						tvMustName.setText(item.getName());
					} else {
						mustLayout.setVisibility(View.INVISIBLE);
					}
				}
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
			// mustIcons has three entries, so the index must be 0 to 2.
			imgTop.setImageResource(mustIcons[mustModel.getIndex()]);
			mustContainer.addView(view);
		}
	}

	/**
	 * Binds the views and click listeners; starScoreLayout is looked up later in fillPackage
	 * instead.
	 */
	private void onLoadEnd() {
		packageTopImage = (ImageView) findViewById(R.id.img_package_top);
		packageTitleText = (TextView) findViewById(R.id.text_package_title);
		scoreButton = (Button) findViewById(R.id.btn_my_score);
		quanziButton = (Button) findViewById(R.id.btn_in_quanzi);
		careButton = (Button) findViewById(R.id.btn_click_care);
		spotCountText = (TextView) findViewById(R.id.text_view_spot_count);
		authorText = findViewById(R.id.text_author);
		buyText = (TextView) findViewById(R.id.text_buy);
		facilitiesCountText = (TextView) findViewById(R.id.text_facilities_count);
		voiceCountText = (TextView) findViewById(R.id.text_voice_count);
		updateStateText = (TextView) findViewById(R.id.tv_update_state);
		careCountText = (TextView) findViewById(R.id.text_care_count);
		useCountText = (TextView) findViewById(R.id.text_use_count);
		downloadText = (TextView) findViewById(R.id.text_download);
		moneyText = (TextView) findViewById(R.id.text_money);
		versionText = (TextView) findViewById(R.id.tv_version);
		summaryText = (TextView) findViewById(R.id.text_package_summary);
		mustContainer = (LinearLayout) findViewById(R.id.have_to_container);

		for (int i = 0; i < buttonIds.length; i++) {
			buttonLayouts[i] = (LinearLayout) findViewById(buttonIds[i]);
			buttonLayouts[i].setOnClickListener(this);
		}
		careButton.setOnClickListener(this);
		scoreButton.setOnClickListener(this);
		quanziButton.setOnClickListener(this);
	}

	@Override
	public Object parseResponse(int flag, String response) throws Exception {
		Object result;
		if (flag == 19) {
			// Offline it rebuilds the result from the package JSON cached by downloadPackage: code
			// 200 with data when the row exists and parses, else code 400 with a
			// network-unavailable message, so onSuccess handles both paths the same way.
			if (CommonUtils.isNetworkAvailable(this)) {
				result = apiService
						.requestForObject("api/GuidePackage/getOneGuidPackage?guidPackageId=" + packageId,
								"", GuidePackgeResponse.class);
			} else {
				ResultJson<Object> result2 = new ResultJson<>();
				LocalPackage localPackage = SugarRecord.findById(LocalPackage.class, packageId);
				GuidePackgeResponse response2 = null;
				if (localPackage != null) {
					response2 = JsonUtils.fromJson(localPackage.getGuidePackageJson(), GuidePackgeResponse.class);
				}
				if (response2 != null) {
					result2.setData(response2);
					result2.setCode(200);
				} else {
					result2.setCode(400);
					result2.setMessage("网络不可用");
				}
				result = result2;
			}
		} else if (flag == 37) {
			result = apiService.requestForObject("api/ShoppingCar/addPackageInShoppingCar"
					+ "?packageId=" + packageId, "", Object.class);
		} else if (flag == 68) {
			result = apiService.requestForObject("api/GuidePackage/whetherToBuy" + "?packageId=" + packageId, "", Object.class);
		} else if (flag == 87) {
			result = apiService.requestForObject("api/GuidePackage/whetherToDownload" + "?packageId=" + packageId, "", Object.class);
		} else if (flag == 23) {
			result = apiService.requestForList("api/ScenicRoute/getAllScenicPathByScenicId" + "?scenicId=" + response, "", ScenicRouteResponse.class);
		} else {
			result = super.parseResponse(flag, response);
		}
		return result;
	}

	@Override
	public void onSuccess(int flag, Object result) {
		try {
			if (flag == 19) {
				ResultJson<GuidePackgeResponse> resultData = (ResultJson<GuidePackgeResponse>) result;
				if (resultData.getCode() == 200) {
					fillPackage(resultData.getData());
				} else {
					LoadingDialog.dismiss(context);
					ToastUtils.show(context, resultData.getMessage());
				}
			} else if (flag == 37) {
				ResultJson<Object> resultData = (ResultJson<Object>) result;
				if (resultData.getCode() == 200) {
					LoadingDialog.dismiss(context);
					// On success it offers a go-to-cart action, which opens the cart screen with
					// M_TYPE 1.
					showBottomDialog(new OnConfirmResultListener() {

						@Override
						public void onResult(Dialog dialog, boolean result) {
							if (result) {
								Intent intent = new Intent(context,ShoppingCartActivity.class);
								intent.putExtra("M_TYPE",1);
								startActivity(intent);
							}

							dialog.dismiss();
						}
					}).setCancelVisible(true).setContent("已将导游包加入购物车")
							.setSubmitText("去购买").show();
				} else {
					LoadingDialog.dismiss(context);
					ToastUtils.show(context, resultData.getMessage());
				}
			} else if (flag == 68) {
				ResultJson<Object> resultData = (ResultJson<Object>) result;
				if (resultData.getCode() == 200) {
					LoadingDialog.dismiss(context);
					// Goes straight to checkout: the cart screen gets M_TYPE 2 and a one-element
					// id list, and a returning result of 219 is handled in onActivityResult to
					// mark the package paid.
					List<Long> packageIds = new ArrayList<>();
					packageIds.add(packageId);
					Intent intent = new Intent(context, ShoppingCartActivity.class);
					intent.putExtra("M_TYPE", 2);
					Bundle bundle = new Bundle();
					bundle.putSerializable("M_GUIDE_PACKAGES", (Serializable) packageIds);
					intent.putExtras(bundle);
					startActivityForResult(intent, 219);
				} else {
					LoadingDialog.dismiss(context);
					ToastUtils.show(context, resultData.getMessage());
				}
			} else if (flag == 87) {
				ResultJson<Object> resultData = (ResultJson<Object>) result;
				if (resultData.getCode() == 200) {
					LoadingDialog.dismiss(context);
					try {
						// No DownloadModel row means the package was never queued: download now if
						// GuideHelper allows it, else ask first. An existing row only toasts,
						// already downloaded when download is 1, otherwise already in the list.
						DownloadModel downloadModel = SugarRecord.findById(DownloadModel.class, guidePackage.getGuidePackageId());
						if (downloadModel == null) {
							if (GuideHelper.isDownloadAllowed(context)) {
								downloadPackage(guidePackage);
							} else {
								GuideHelper
								.showConfirmDialog(context,
										new OnConfirmResultListener() {
											@Override
											public void onResult(
													Dialog dialog,
													boolean result) {
												if (result) {
													downloadPackage(guidePackage);
												}
											}
										})
								.setContent("已关闭数据流量下载，是否开启？")
								.setCancelVisible(true).show();
							}
						} else {
							if (downloadModel.getDownload() == 1) {
								ToastUtils.show(context, "已下载了该文件");
							} else {
								ToastUtils.show(context, "已在下载列表");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LoadingDialog.dismiss(context);
					ToastUtils.show(context, resultData.getMessage());
				}
			} else if (flag == 88 || flag == 89) {
				ResultJson<Object> resultData = (ResultJson<Object>) result;
				if (resultData.getCode() == 200) {
					// 88 sets findState 1 and adds one to the count, 89 sets 0 and subtracts one,
					// with null read as 0 and the result clamped at 0. Example: findNum 5 with
					// flag 89 shows 4次, and 0 with 89 stays 0.
					guidePackage.setFindState(flag == 88 ? 1 : 0);
					GuideHelper.updateAttentionButton(context, careButton, guidePackage.getFindState());
					int currentNum = guidePackage.getFindNum() == null ? 0 : guidePackage.getFindNum();
					currentNum += flag == 88 ? 1 : -1;
					currentNum = currentNum < 0 ? 0 : currentNum;
					guidePackage.setFindNum(currentNum);
					careCountText.setText(currentNum + "次");
				} else {
					ToastUtils.show(context, resultData.getMessage());
				}
			} else if (flag == 23) {
				// Routes are stored only into an existing LocalPackage row; with no row, or with a
				// failure code, nothing is saved and nothing is shown.
				ResultListJson<ScenicRouteResponse> resultData = (ResultListJson<ScenicRouteResponse>) result;
				if (resultData.getCode() == 200) {
					if (resultData.getData() != null && resultData.getData().size() > 0) {
						List<ScenicRouteResponse> list = resultData.getData();
						if (list != null && list.size() > 0) {
							LocalPackage localPackage = SugarRecord.findById(LocalPackage.class, packageId);
							if (localPackage != null) {
								localPackage.setGuideLineJson(JsonUtils.toJson(list));
								SugarRecord.save(localPackage);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LoadingDialog.dismiss(context);
			ToastUtils.showError(context, e);
			e.printStackTrace();
		}

	}

	/**
	 * Caches the package JSON in the LocalPackage row keyed by packageId, creating the row if
	 * absent, so flag 19 can load it offline later; online it also requests flag 23 for routes. It
	 * then starts the download and offers to open the download list, and any exception shows a
	 * download-failed toast instead.
	 */
	private void downloadPackage(GuidePackgeResponse guidePackage) {
		try {
			DownloadModel downloadModel = GuideHelper
					.buildDownloadModel(guidePackage);
			LocalPackage localPackage = SugarRecord.findById(LocalPackage.class, packageId);
			if (localPackage == null) localPackage = new LocalPackage();
			// Giving the row the package id as its own id is what lets findById(LocalPackage,
			// packageId) find it in parseResponse and onSuccess.
			localPackage.setId(packageId);
			String packageJson = JsonUtils.toJson(guidePackage);
			localPackage.setGuidePackageJson(packageJson);
			//获取路线
			if (CommonUtils.isNetworkAvailable(this)) {
				startRequestByKey("" + packageId, 23);
			}
			SugarRecord.save(localPackage);

			GuideHelper.startDownload(context, downloadModel);
			showBottomDialog(new OnConfirmResultListener() {

				@Override
				public void onResult(Dialog dialog, boolean result) {
					if (result) {
						Intent intent = new Intent(context,
								MyDownloadActivity.class);
						startActivity(intent);
					}
					dialog.dismiss();
				}
			}).setCancelVisible(true).setContent("已将导游包加入下载列表")
					.setSubmitText("查看下载").show();
		} catch (Exception e) {
			ToastUtils.show(context, "下载失败");
			e.printStackTrace();
		}
	}

	/**
	 * Stores the response in guidePackage and copies it into the views, then dismisses the loading
	 * dialog started for flag 19. A null score shows as 0 of 5 stars.
	 */
	private void fillPackage(GuidePackgeResponse guidePackge) {

		this.guidePackage = guidePackge;
		GuideHelper.loadImage(guidePackge.getImgUrl(), packageTopImage, false);
		packageTitleText.setText(guidePackge.getName());
		int score = guidePackge.getScore() == null ? 0 : guidePackge.getScore().intValue();
		starScoreLayout = (LinearLayout) findViewById(R.id.ll_star_score);
		GuideHelper.showStarRating(context, starScoreLayout, score,
				5, (int) getResources().getDimension(R.dimen.dp_2),
				(int) getResources().getDimension(R.dimen.dp_17));
		spotCountText.setText(FormatUtils.integerToString(guidePackge
				.getAttractionNum()) + "个");
		authorText.setText(guidePackge.getUserName());
		buyText.setText(FormatUtils.getPurchaseStatus(guidePackge.getPayState()));
		facilitiesCountText.setText(FormatUtils.integerToString(guidePackge
				.getFacilityNum()) + "个");
		voiceCountText.setText(FormatUtils.integerToString(guidePackge
				.getMusicNum()) + "个");
		updateStateText.setText(FormatUtils.getUpdateStatus(guidePackge
				.getUpdateState()));
		careCountText.setText(FormatUtils.integerToString(guidePackge
				.getFindNum()) + "次");
		useCountText.setText(FormatUtils.integerToString(guidePackge.getUseNum()) + "次");
		DownloadModel downloadModel = SugarRecord.findById(DownloadModel.class, guidePackage.getGuidePackageId());
		if (downloadModel == null) {
			downloadText.setText("未下载");
		} else {
			if (downloadModel.getDownload() == 1) {
				downloadText.setText("已下载");
			} else {
				downloadText.setText("未下载");
			}
		}
		moneyText.setText(guidePackge.getPrice());
		versionText.setText("" + guidePackge.getVersion());
		GuideHelper.updateAttentionButton(context, careButton,
				guidePackge.getFindState());
		summaryText.setText(guidePackge.getDiscription());

		List<RecommondResponce> mustPlays = guidePackge.getMustPlay();
		List<RecommondResponce> mustEats = guidePackge.getMustEat();
		List<RecommondResponce> mustBuys = guidePackge.getMustShop();
		// Positions 0 to 2 here select both the icon in mustIcons and the more page in
		// fillMustList.
		List<MustModel> mustList = new ArrayList<>();
		mustList.add(0, new MustModel(0, mustPlays));
		mustList.add(1, new MustModel(1, mustEats));
		mustList.add(2, new MustModel(2, mustBuys));
		fillMustList(mustList);

		LoadingDialog.dismiss(context);
	}

	@Override
	public void onClick(View view) {
		// Sends the package to the home map as type 3 by broadcast, then opens MainActivity and
		// closes this screen; if the JSON conversion throws, neither step happens.
		if (view.getId() == R.id.ll_in_travel) {
			HomeMapView mapView = new HomeMapView();
			mapView.setGuidePackageId(packageId);
			mapView.setType(3);
			try {
				BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_HOME_MAP_VIEW",
						JsonUtils.toJson(mapView));
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.ll_immediately_buy) {
			buyPackage();
		} else if (view.getId() == R.id.ll_immediately_download) {
			// 直接下载
			if (guidePackage == null)
				return;
			// Needs login and network; whether the download may go ahead is then asked of the
			// server as flag 87.
			if (GuideHelper.ensureLogin(context) && GuideHelper.checkNetwork(context)) {
				// 有网络，走网络流程
				LoadingDialog.show(context);
				startRequestByKey("" + packageId, 87);
			}
		} else if (view.getId() == R.id.ll_spot_guide) {
			// 景点导览
			if (guidePackage == null) {
				ToastUtils.show(context, "参数错误");
				return;
			}
			Intent intent = new Intent(context, ScenicSpotGuideActivity.class);
			intent.putExtra("M_ID", guidePackage.getScenicId());
			startActivity(intent);
		} else if (view.getId() == R.id.ll_chat_author) {
			// 联系作者
			if (GuideHelper.ensureLoginWithMessage(context, "需要登录才能联系作者哦，是否前往登录？")) {
				if (guidePackage == null || guidePackage.getUserId() == null) {
					ToastUtils.show(context, "参数错误");
					return;
				} else if (guidePackage.getUserId() == ZHYApplication.getCurrentUser()
						.getUserId()
						|| guidePackage.getUserId().equals(
								ZHYApplication.getCurrentUser().getUserId())) {
					ToastUtils.show(context, "你就是作者哦");
					return;
				} else {
					// Opens a private RongIM conversation whose target is the author's id as a
					// string.
					RongIM.getInstance().startConversation(context,
							Conversation.ConversationType.PRIVATE,
							"" + guidePackage.getUserId(),
							guidePackage.getUserName());
					return;
				}

			}
		} else if (view.getId() == R.id.ll_join_car) {
			addToCart();
		} else if (view.getId() == moreLayout.getId()) {
			// Sharing needs a loaded package for its title, and a login.
			if (guidePackage != null
					&& GuideHelper.ensureLoginWithMessage(
							context,
							"需要登录才能分享哦，是否前往登录？")) {
				Intent shareIntent = new Intent(context, ShareActivity.class);
				shareIntent.putExtra("M_ID", packageId);
				shareIntent.putExtra("M_TYPE", 2);
				shareIntent.putExtra("M_SHARE_TITLE", "导游包分享-"
						+ guidePackage.getName());
				startActivity(shareIntent);
			}
		} else if (view.getId() == R.id.btn_click_care) {
			// Ignored until the package is loaded, since handleAttention is given the current
			// findState.
			if (guidePackage != null) {
				GuideHelper.handleAttention(this,
						guidePackage.getFindState(),
						2, packageId);
			}
		} else if (view.getId() == R.id.btn_my_score) {// 打分
			openScoreActivity(packageId, 3);
		} else if (view.getId() == R.id.btn_in_quanzi) {// 发起导游包圈子
			// Request code 225 makes onActivityResult reload the package with flag 19 on return.
			GuideHelper.openCircle(this, "导游包圈子",
					3, packageId,
					225);
		}
	}

	/**
	 * 购买导游包
	 */
	private void buyPackage() {
		if (GuideHelper.ensureLoginWithMessage(this, "是否前往登录")) {
			// Buying waits only for a nonzero id, not for guidePackage, because flag 68 is built
			// from packageId alone.
			if (packageId == null || packageId == 0) {
				ToastUtils.show(context, "数据获取中，请稍后重试");
				return;
			}
			LoadingDialog.show(context);
			startRequestByKey("" + packageId, 68);
		}
	}

	/**
	 * 添加购物车
	 */
	private void addToCart() {
		if (GuideHelper.ensureLoginWithMessage(this, "是否前往登录")) {
			LoadingDialog.show(context);
			// Flag 37 builds its URL from packageId itself, so no key is passed.
			startRequestById(37);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same name the receiver was registered under in onCreate.
		BroadcastManager.getInstance(context).unregister("SELF_GUIDE_UPDATE_DOWNLOAD_STATE_TRAVEL");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 219 in both codes means the checkout started by flag 68 completed, so the package is
		// marked paid locally without a reload; codes 223 and 225 reload the whole package with
		// flag 19, refreshing its counts and state.
		if (requestCode == 219 && resultCode == 219) {
			if (guidePackage != null) {
				guidePackage.setPayState(1);
				buyText.setText(FormatUtils.getPurchaseStatus(guidePackage.getPayState()));
			}
		} else if (requestCode == 223
				|| requestCode == 225) {
			LoadingDialog.show(context);
			startRequestById(19);
		}
	}
}
