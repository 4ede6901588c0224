/*
 * Shows one scenic spot's details, chosen by the M_ID long extra: a header with image, names,
 * want-go and been counts, summary, star rating and follow button, then a list of guide packages
 * and a footer. initViews inflates the header and footer and wires their clicks, onLoadEnd builds
 * the RecyclerView adapter around them, and request 50 fetches a ScenicExtend that showScenic
 * renders. The loaded object is kept in scenic, which click handlers read and onSuccess updates in
 * place after want-go, been and follow requests, so those counts change without a reload.
 * Returning with request code 223 or 225 fetches the spot again.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.albetec.travel.R;
import com.albetec.travel.adapter.ScenicSpotAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.ScenicExtend;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.List;

/**
 * 类说明：景区详情页
 */

public class ScenicSpotActivity extends BaseActivity implements View.OnClickListener {

	Button btnClickCare;
	Button btnMyScore;
	Button btnInQuanzi;
	Button btnFindLvyou;
	TextView tvCreateGuide;
	private View headView;
	private View footView;
	private RecyclerView recyclerView;
	private ScenicSpotAdapter adapter;
	private ImageView imgWantGo;
	private ImageView imgBeen;
	/**
	 * Id from the starting Intent; 0 means none was given.
	 */
	private Long scenicId;
	/**
	 * Null until request 50 succeeds; the click handlers check it before acting.
	 */
	private ScenicExtend scenic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic_spot);
		setTitleText("景区详情");
		scenicId = getIntent().getLongExtra("M_ID", 0L);
		// getLongExtra returns 0 when the extra is absent, so 0 is the missing case; here the
		// activity stays open with only a toast.
		if (scenicId == null || scenicId == 0) {
			ToastUtils.showMessage(context, "该景区不存在");
		} else {
			// initViews must run first, because onLoadEnd attaches the header and footer that it
			// inflates.
			initViews();
			onLoadEnd();
			LoadingDialog.showLoading(context);
			startRequestById(50);
		}
	}

	private void showScenic(ScenicExtend scenic) {
		// Stored even when null, so later clicks can tell that nothing was loaded.
		this.scenic = scenic;
		if (scenic != null) {
			// Header and footer were hidden in initViews and appear only once data arrives.
			headView.setVisibility(View.VISIBLE);
			footView.setVisibility(View.VISIBLE);
			ImageView imgScenic = (ImageView) headView.findViewById(R.id.img_scenic);
			TextView tvScenicNameCn = (TextView) headView.findViewById(R.id.tv_scenic_name_cn);
			TextView tvScenicNameEn = (TextView) headView.findViewById(R.id.tv_scenic_name_en);
			// With no image URL the image view is hidden entirely instead of being left as an
			// empty box.
			if (TextUtils.isEmpty(scenic.getScenicImgUrl())){
				imgScenic.setVisibility(View.GONE);
			} else {
				imgScenic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(scenic.getScenicImgUrl(), imgScenic);
			}
			tvScenicNameCn.setText(scenic.getName());
			tvScenicNameEn.setText(scenic.getEnglishName());
			updateWantGo(scenic.getHaveWantGo(), scenic.getWantGoNum());
			updateBeen(scenic.getHavaGo(), scenic.getHaveBeenNum());
			TextView tvSummary = (TextView) headView.findViewById(R.id.tv_scenic_summary);
			GuideHelper.setExpandableText(scenic.getDescription(), tvSummary, 85);
			LinearLayout llScore = (LinearLayout) headView.findViewById(R.id.ll_star_score);
			// A null score shows as zero stars; intValue drops any fraction before the rating is
			// drawn out of 5 stars.
			int score = scenic.getScore() == null ? 0 : scenic.getScore().intValue();
			GuideHelper.updateAttentionButton(context, btnClickCare, scenic.getHaveFind());
			// 显示评星（传入context、LinearLayout容器、积分值、总共显示多少颗星、星与星的左右间距、星的大小）
			GuideHelper.showStarRating(context, llScore, score, 5, (int) getResources().getDimension(R.dimen.dp_2), (int) getResources().getDimension(R.dimen.dp_17));
			List<GuidePackgeResponse> list = scenic.getGuidePackgeResponses();
			// Replaces the adapter's list with this response's packages while the header and
			// footer stay attached.
			adapter.setNewData(list);
		}
	}

	private void updateWantGo(Integer haveWantGo, Integer wantGoNum) {
		// Only the value 1 means the user wants to go; null or any other value shows the normal
		// icon and gray text.
		boolean wantGo = haveWantGo != null && haveWantGo == 1;
		TextView tvPeople = (TextView) headView.findViewById(R.id.tv_want_go_people);
		if (wantGo) {
			imgWantGo.setBackgroundResource(R.mipmap.icon_wanttogo_select);
			tvPeople.setTextColor(getResources().getColor(R.color.color_FFB14B));
		} else {
			imgWantGo.setBackgroundResource(R.mipmap.icon_wanttogo_nomal);
			tvPeople.setTextColor(getResources().getColor(R.color.text_999999));
		}
		tvPeople.setText(FormatUtils.integerToString(wantGoNum) + "人想去");
	}
	private void updateBeen(Integer havaGo, Integer haveBeenNum) {
		// Same rule as updateWantGo: only 1 marks the spot as visited.
		boolean been = havaGo != null && havaGo == 1;
		TextView tvPeople = (TextView) headView.findViewById(R.id.tv_been_num);
		if (been) {
			imgBeen.setBackgroundResource(R.mipmap.icon_alreadyvisited_select);
			tvPeople.setTextColor(getResources().getColor(R.color.color_FFB14B));
		} else {
			imgBeen.setBackgroundResource(R.mipmap.icon_alreadyvisited_nomal);
			tvPeople.setTextColor(getResources().getColor(R.color.text_999999));
		}
		tvPeople.setText(FormatUtils.integerToString(haveBeenNum) + "人去过");
	}

	private void onLoadEnd() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ScenicSpotAdapter();
		// Header and footer are added before setAdapter, so they are in place from the first
		// layout.
		adapter.addHeaderView(headView);
		adapter.addFooterView(footView);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				try {
					if (view.getId() == R.id.ll_content) {
						// The package comes from the clicked view's tag; a null or other-typed tag
						// throws and is caught below, so the tap does nothing.
						GuidePackgeResponse guidePackgeResponse = (GuidePackgeResponse) view.getTag();
						Intent intent = new Intent(context, TravelPackageDetailsActivity.class);
						// The package id is passed under the same M_ID key this activity reads.
						intent.putExtra("M_ID", guidePackgeResponse.getGuidePackageId());
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		// Inflated with no parent because the adapter, not this layout, holds them as header and
		// footer.
		headView = LayoutInflater.from(context).inflate(R.layout.head_scenic, null);
		footView = LayoutInflater.from(context).inflate(R.layout.foot_scenic, null);
		btnClickCare = (Button) headView.findViewById(R.id.btn_click_care);
		btnMyScore = (Button) headView.findViewById(R.id.btn_my_score);
		btnInQuanzi = (Button) headView.findViewById(R.id.btn_in_quanzi);
		btnFindLvyou = (Button) headView.findViewById(R.id.btn_find_lvyou);
		imgWantGo = (ImageView) headView.findViewById(R.id.img_want_go);
		imgBeen = (ImageView) headView.findViewById(R.id.img_been);
		ImageView imgMakeGuidePage = (ImageView) headView.findViewById(R.id.img_makeguidepage);
		tvCreateGuide = (TextView) footView.findViewById(R.id.tv_create_guide_package);

		btnClickCare.setOnClickListener(this);
		btnMyScore.setOnClickListener(this);
		btnInQuanzi.setOnClickListener(this);
		btnFindLvyou.setOnClickListener(this);
		tvCreateGuide.setOnClickListener(this);
		imgWantGo.setOnClickListener(this);
		imgBeen.setOnClickListener(this);
		imgMakeGuidePage.setOnClickListener(this);
		headView.setVisibility(View.GONE);
		footView.setVisibility(View.GONE);
	}

	@Override
	public Object parseResponse(int id, String key) throws Exception {
		if (id == 50) {
			// Request 50 ignores the key and reads scenicId directly.
			return apiService.request("api/Scenic/selectOneScenics?scenicId=" + scenicId, "", ScenicExtend.class);
		} else {
			// Every other id goes to the base class, including 62 to 65 started from onClick.
			return super.parseResponse(id, key);
		}
	}

	@Override
	public void onSuccess(int id, Object data) {
		try {
			if (id == 50) {
				ResultJson resultJson = (ResultJson) data;
				if (resultJson.getCode() == 200) {
					// showScenic runs before the dialog is dismissed; if it throws, the catch
					// below dismisses the dialog instead.
					showScenic((ScenicExtend) resultJson.getData());
					LoadingDialog.dismissLoading(context);
				} else {
					LoadingDialog.dismissLoading(context);
					ToastUtils.showMessage(context, resultJson.getMessage());
				}
			} else if (id == 65 || id == 64) {
				// Results for ids 62 to 65 are not inspected; the local count and flag are changed
				// directly. 65 adds the user (a count of 12 becomes 13, flag 1) and 64 removes
				// them (12 becomes 11, flag 0); a null count starts from 0.
				if (scenic != null) {
					int peopleNum = scenic.getWantGoNum() == null ? 0 : scenic.getWantGoNum();
					boolean wantGo = id == 65;
					if (wantGo) {
						peopleNum++;
					} else {
						peopleNum--;
					}
					scenic.setWantGoNum(peopleNum);
					scenic.setHaveWantGo(wantGo ? 1 : 0);
					updateWantGo(wantGo ? 1 : 0, peopleNum);
				}
			} else if (id == 63 || id == 62) {
				if (scenic != null) {
					int peopleNum = scenic.getHaveBeenNum() == null ? 0 : scenic.getHaveBeenNum();
					// 63 marks the spot as visited and adds one; 62 clears the mark and subtracts
					// one.
					boolean all = id == 63;
					if (all) {
						peopleNum++;
					} else {
						peopleNum--;
					}
					scenic.setHaveBeenNum(peopleNum);
					scenic.setHavaGo(all ? 1 : 0);
					updateBeen(all ? 1 : 0, peopleNum);
				}
			} else if (id == 88 || id == 89) {
				ResultJson resultJson = (ResultJson) data;
				if (resultJson.getCode() == 200) {
					// 88 sets the follow flag to 1 and 89 sets it to 0, and the button is then
					// redrawn from that flag.
					scenic.setHaveFind(id == 88 ? 1 : 0);
					GuideHelper.updateAttentionButton(context, btnClickCare, scenic.getHaveFind());
				} else {
					ToastUtils.showMessage(context, resultJson.getMessage());
				}
			}
		} catch (Exception e) {
			// Any exception also dismisses the loading dialog and shows the error.
			LoadingDialog.dismissLoading(context);
			e.printStackTrace();
			ToastUtils.showError(context, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == moreLayout.getId()) {
				// 不处理
			} else if (v.getId() == R.id.img_want_go) {
				if (GuideHelper.ensureLogin(this) && scenic != null) {
					// Picks the request from the current flag: already wanted sends 64 to undo,
					// otherwise 65 to add; the key is the id as text.
					if (scenic.getHaveWantGo() != null && scenic.getHaveWantGo() == 1) {
						startRequestByKey(scenicId + "", 64);
					} else {
						startRequestByKey(scenicId + "", 65);
					}
				}
			} else if (v.getId() == R.id.img_been) {
				if (GuideHelper.ensureLogin(this) && scenic != null) {
					// Already visited sends 62 to undo, otherwise 63 to mark.
					if (scenic.getHavaGo() != null && scenic.getHavaGo() == 1) {
						startRequestByKey(scenicId + "", 62);
					} else {
						startRequestByKey(scenicId + "", 63);
					}
				}
			} else if (v.getId() == R.id.img_makeguidepage || v.getId() == R.id.tv_create_guide_package) {
				// scenic is checked first, so the login prompt only appears once data has loaded.
				if (scenic != null && GuideHelper.ensureLoginWithMessage(this, "需要登录才能制作导游包哦，是否前往登录？")) {
					Intent intent = new Intent(context, BuildTravelPackageActivity.class);
					intent.putExtra("M_ID", scenicId);
					intent.putExtra("NAME", scenic.getName());
	        		// The city name comes from the loaded spot's city; a null city throws into the
	        		// outer catch, which shows an error toast.
	        		intent.putExtra("CITY_NAME", scenic.getCity().getCityName());
					startActivity(intent);
				}
			} else if (v.getId() == R.id.btn_click_care) {
				if (scenic != null) {
					GuideHelper.handleAttention(this, scenic.getHaveFind(), 1, scenicId);
				}
			} else if (v.getId() == R.id.btn_find_lvyou) {
				if (scenic == null) {
					ToastUtils.showMessage(this, "参数错误");
				} else {
					try {
						if (GuideHelper.ensureLogin(this)) {
							Intent intent = new Intent(context, SearchCompanionActivity.class);
							intent.putExtra("M_TITLE", btnFindLvyou.getText().toString());
							intent.putExtra("PAGE_TYPE", 104);
							intent.putExtra("M_ID", scenicId);
							intent.putExtra("COLLEAGUE_TOUR_NAME", scenic.getName());
	                        startActivity(intent);
						}
	                } catch (Exception e) {
		                ToastUtils.showError(this, e);
	                }
				}
			} else if (v.getId() == R.id.btn_my_score) {
				openScoreActivity(scenicId, 2);
			} else if (v.getId() == R.id.btn_in_quanzi) {
				// The 225 passed here is one of the two request codes that onActivityResult
				// reloads on.
				GuideHelper.openCircle(this, "景区圈子", 2, scenicId, 225);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showError(context, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on 223 or 225 whatever the resultCode, so counts and follow state changed on
		// other screens are picked up.
		if (requestCode == 223 || requestCode == 225) {
			try {
				LoadingDialog.showLoading(context);
				startRequestById(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
