/*
 * Shows a three-page swipeable introduction, a dot indicator that slides as the pages are dragged,
 * and an action panel that appears on the last page. initData looks up the pager, both indicator
 * rows, the action panel and preferences. refresh uses those views, so it must run after initData;
 * it builds the page and dot image views, then attaches the adapter and this fragment as the page
 * listener. onPageScrolled moves the focused dot by a share of a fixed step, and onPageSelected
 * fades the panel in or out and writes a preference flag. Tapping the experience button hands
 * control to the hosting login activity.
 */
package com.vellario.gttax.ui.login;

import android.animation.ObjectAnimator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.ui.activity.login.LoginEntranceActivity;
import com.vellario.gttax.utils.AppStartHelper;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;

public class IntroduceFragment extends BaseFragment implements
		OnPageChangeListener {

	/** 本地存储 **/
	private PreferencesHelper prefs;

	/** 操作菜单根布局 **/
	private RelativeLayout operateLayout;

	/** 操作菜单是否已经加载 **/
	private boolean operateVisible;

	/** 透明度动画 **/
	private AlphaAnimation fadeAnimation;

	/* 滑动页面数目相关 */
	/** 引导图片资源 **/
	private int[] introduceImageIds;
	/** 滑动页面数目 **/
	private int pageCount;
	/** 引导图片resid对应的imageview数组 **/
	private ImageView[] pageImages;

	/* 页面滑动相关 */
	/** 滑动的viewpager **/
	private ViewPager viewPager;
	/** 滑动页面的宽度 **/
	private int pageWidth = AppHelper.screenWidth;

	/* 页面滑动指示器相关 */
	/** 滑动viewpager的指示器容器 **/
	private ViewGroup indicatorContainer;
	/** 滑动页面的未选中标志 **/
	private ImageView[] unfocusedIndicators;
	/** 滑动页面的选中标志 **/
	private ImageView focusedIndicator;
	/** 指示器的容器 **/
	private ViewGroup focusedIndicatorContainer;
	/** 指示器滑动的目标偏移量 **/
	private float targetOffset = 0;
	/** 指示器当前的偏移量 **/
	private float currentOffset;
	/** 指示器的step **/
	private int indicatorStep;

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
		// Second indicator row; only its first slot holds the visible focused dot, which is slid
		// sideways with translationX over the grey dots.
		focusedIndicatorContainer = findView(R.id.llt_layout_introduce_page_viewgroup);
		operateLayout = findView(R.id.rl_introduce_operate);

		viewPager = findView(R.id.vp_introduce);
		indicatorContainer = findView(R.id.viewGroup);
		prefs = PreferencesHelper.getInstance();
	}

	@Override
	public void refresh() {
		introduceImageIds = new int[] { R.drawable.yh_introduce01,
				R.drawable.yh_introduce02, R.drawable.yh_introduce03 };
		// onPageSelected compares against pageCount - 1 to detect the last page, so adding an
		// image id here moves that trigger too.
		pageCount = introduceImageIds.length;
		/** 初始化引导图标的未选中标志数组 **/
		unfocusedIndicators = new ImageView[introduceImageIds.length];

		/** 初始化引导图标的未选中标志 **/
		int unfocusedIndicatorWidth = UiHelper.dpToPx(14);
		int focusedIndicatorWidth = UiHelper.dpToPx(15);
		// The step equals one grey dot plus both of its margins (14 + 5 + 5 = 24 dp), which is the
		// distance between neighbouring dots.
		indicatorStep = UiHelper.dpToPx(24);
		int indicatorPadding = UiHelper.dpToPx(5);

		LinearLayout.LayoutParams focusedParams = new LinearLayout.LayoutParams(
				new LayoutParams(focusedIndicatorWidth, focusedIndicatorWidth));
		// For each page, one grey dot goes into the first row and one slot goes into the second
		// row, so both rows have pageCount children.
		for (int i = 0; i < unfocusedIndicators.length; i++) {
			ImageView imageView = new ImageView(activity);
			imageView
					.setBackgroundResource(R.drawable.shape_introduce_indicator_unfocused);
			unfocusedIndicators[i] = imageView;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new LayoutParams(unfocusedIndicatorWidth,
							unfocusedIndicatorWidth));
			layoutParams.leftMargin = indicatorPadding;
			layoutParams.rightMargin = indicatorPadding;
			indicatorContainer.addView(imageView, layoutParams);

			// Slot 0 holds the 15 dp focused dot. The other slots are blank image views that share
			// the grey dot's size and margins, so the second row spans the same width as the
			// first.
			if (i == 0) {
				focusedIndicator = new ImageView(activity);
				focusedIndicator
						.setBackgroundResource(R.drawable.shape_introduce_indicator_focused);
				focusedIndicatorContainer.addView(focusedIndicator,
						focusedParams);
			} else
				focusedIndicatorContainer.addView(new ImageView(activity), layoutParams);

		}

		/** 初始化引导页面 **/
		pageImages = new ImageView[introduceImageIds.length];
		// Page views are built once here and handed out by the adapter for the fragment's
		// lifetime.
		for (int i = 0; i < pageImages.length; i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setBackgroundResource(introduceImageIds[i]);
			pageImages[i] = imageView;
		}

		IntroducePagerAdapter pagerAdapter = new IntroducePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_introduce_page;
	}

	@Override
	public void onItemClick(View v, int id) {
		if (!UiHelper.canClickNow())
			return;

		// The cast needs the fragment to be hosted by LoginEntranceActivity; any other host throws
		// ClassCastException on this tap.
		if (id == R.id.bt_introduce_experience)
			((LoginEntranceActivity) activity).finishToMain();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The focused dot is only created in refresh, so scroll events that arrive earlier are
		// ignored.
		if (focusedIndicator != null) {
			// When the page has settled, the pixel offset is 0 and the previous target is kept.
			// Example with a 72 px step and a 1080 px page: position 1 with 540 px gives 72 + 72 *
			// 0.5 = 108 px.
			if (positionOffsetPixels != 0)
				targetOffset = indicatorStep * position + indicatorStep
						* ((float) positionOffsetPixels / pageWidth);
			// Each callback animates from the last stored offset to the new one, and storing the
			// target afterwards makes the next animation start where this one ends.
			ObjectAnimator.ofFloat(focusedIndicator, "translationX",
					currentOffset, targetOffset).start();

			currentOffset = targetOffset;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The panel is shown only once per visit to the last page; the flag stops repeated
		// selections from restarting the fade-in (alpha 0.2 to 1) and the 100 px upward slide over
		// 600 ms.
		if (position == pageCount - 1 && !operateVisible) { // 到达最后一页
			operateLayout.setVisibility(View.VISIBLE);

			fadeAnimation = new AlphaAnimation(0.2f, 1.f);
			TranslateAnimation translateAnimation = new TranslateAnimation(0f,
					0f, 100f, 0f);
			operateVisible = true;
			AnimationSet animationSet = new AnimationSet(activity, null);
			animationSet.addAnimation(fadeAnimation);
			animationSet.addAnimation(translateAnimation);
			animationSet.setDuration(600);
			operateLayout.startAnimation(animationSet);
		} else if (position == 1 && operateVisible) { // 回到第二页，隐藏操作面板
			fadeAnimation = new AlphaAnimation(1.f, 0.f);
			TranslateAnimation translateAnimation = new TranslateAnimation(0f,
					0f, 0f, 100f);
			operateLayout.setVisibility(View.GONE);
			operateVisible = false;

			AnimationSet animationSet = new AnimationSet(activity, null);
			animationSet.addAnimation(fadeAnimation);
			animationSet.addAnimation(translateAnimation);
			animationSet.setDuration(600);
			operateLayout.startAnimation(animationSet);
		}

		// 标记已经打开过了
		prefs.putString("isFirstOperateAPP", "0");
	}
	@Override
	public void setStatusBar() {
		AppStartHelper.setStatusBarColor(R.color.color_head_blue, getActivity());
	}

	@Override
	public void onDestroy() {
		for (ImageView imageView : unfocusedIndicators)
			if (imageView != null)
				;
		super.onDestroy();
	}

	/**
	 * Serves the prebuilt page views. instantiateItem returns the view itself as the page key, so
	 * isViewFromObject is an identity check.
	 */
	private class IntroducePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// destroyItem leaves pages attached, so a page that comes back into range already has
			// a parent; addView then throws, the catch ignores it, and the existing view is
			// returned.
			try {
				((ViewPager) container).addView(pageImages[position], 0);
			} catch (Exception e) {
			}

			return pageImages[position];
		}
	}
}
