/*
 * Builds the home feed. Row 0 is a header with a picture banner and six shortcut tiles, and each
 * later row is a TaxMessage drawn in one of three layouts, chosen by which pictures it has. The
 * adapter itself is the click listener for the tiles: five of them go through openActivity, which
 * asks for login first, and the tax-record tile opens its screen directly. Tapping a content row
 * opens the detail screen with that item's id. The context passed in must be a MainActivity.
 */
package com.vellario.gttax.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.home.TaxMessage;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.baseinfo.BaseInfoActivity;
import com.vellario.gttax.ui.activity.home.HomeTaxDetailActivity;
import com.vellario.gttax.ui.activity.search.GzSearchActivity;
import com.vellario.gttax.ui.activity.search.WszmSearchActivity;
import com.vellario.gttax.ui.activity.search.ZxSearchActivity;
import com.vellario.gttax.ui.activity.search.ZxdkSearchActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceFactActivity;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.img.ImageLoader;
import com.vellario.gttax.widget.banner.BannerImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Content view types are 0 to 2. The header uses -1 and is reached through the default branch
     * of onCreateViewHolder.
     */
    private final int typeHeader = -1;
    private final int typeThreeImage = 0;
    private final int typeImageText = 1;
    private final int typeText = 2;

    private Context context;
    private MainActivity activity;
    /**
     * Row 0 is always the header and items.get(0) is never read, so content comes from index 1
     * onward. The row count is items.size(), so an empty list shows no header either.
     */
    private List<TaxMessage> items;

    public HomeAdapter(Context context, List<TaxMessage> items) {
        this.context = context;
        // The constructor throws ClassCastException if the context is not a MainActivity.
        this.activity = (MainActivity) context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = typeHeader; // 头部index为0
        // For example, an item with pic1 and pic2 but no pic3 gets typeImageText. An item with
        // only pics set is not text-only, so it also gets typeImageText, which loads only pic1.
        if (position != 0) {
            TaxMessage item = items.get(position);
            String pic1 = item.getPic1(), pic2 = item.getPic2(), pic3 = item.getPic3(), pics = item.getPics();
            // 没有任何图片时显示纯文字布局；pic2和pic3都有时显示三张图片的布局，否则只显示pic1图片
            if (TextUtils.isEmpty(pic1) && TextUtils.isEmpty(pic2) && TextUtils.isEmpty(pic3) && TextUtils.isEmpty(pics)) {
                viewType = typeText;
            } else if (TextUtils.isEmpty(pic2) || TextUtils.isEmpty(pic3)) {
                viewType = typeImageText;
            } else {
                viewType = typeThreeImage;
            }
        }
        return viewType;
    }

    @Override
    public void onClick(View v) {
        // The view ids here are the header tiles registered in BannerViewHolder.initBanner.
        switch (v.getId()) {
            case R.id.baseInfoLL: // 异动信息管理
                openActivity(BaseInfoActivity.class);
                break;
            case R.id.uploadInvoiceLL: // 异动发票上传
                openActivity(UploadInvoiceFactActivity.class);
                break;
            case R.id.gsSearchLL: // 个税记录查询
                // This tile reuses WszmSearchActivity with a "title" extra and starts it directly,
                // with no login check.
                Intent intent = new Intent(context, WszmSearchActivity.class);
                intent.putExtra("title", "个税查询");
                activity.startActivity(intent);
                break;
            case R.id.zxSearchLL: // 专项扣除查询
                openActivity(ZxdkSearchActivity.class);
                break;
            case R.id.zxmxSearchLL: // 专项扣除详细情况
                openActivity(ZxSearchActivity.class);
                break;
            case R.id.gzSearchLL: // 个人工资个税查询
                openActivity(GzSearchActivity.class);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All types share these parameters: full parent width and wrapped height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view;
        switch (viewType) {
            case typeThreeImage:
                view = LayoutInflater.from(context).inflate(R.layout.layout_home_type_img3, parent, false);
                view.setLayoutParams(params);
                return new ThreeImageViewHolder(view);
            case typeImageText:
                view = LayoutInflater.from(context).inflate(R.layout.layout_home_type_img1_text, parent, false);
                view.setLayoutParams(params);
                return new ImageTextViewHolder(view);
            case typeText:
                view = LayoutInflater.from(context).inflate(R.layout.layout_home_type_text, parent, false);
                view.setLayoutParams(params);
                return new TextViewHolder(view);
            // The default branch covers typeHeader and any other unknown type.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.layout_home_header, parent, false);
                view.setLayoutParams(params);
                return new BannerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The branch is chosen by the holder's class. BannerViewHolder has nothing to bind for a
        // position, because its content is set when it is created.
        if (holder instanceof ThreeImageViewHolder) {
            ThreeImageViewHolder viewHolder = (ThreeImageViewHolder) holder;
            viewHolder.titleText.setText(items.get(position).getTitle());
            viewHolder.sourceText.setText(items.get(position).getWriter());

            // Each of the three pictures loads on its own, with the same default drawable as
            // placeholder and on error.
            ImageLoader.with(context)
                    .load(items.get(position).getPic1())
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .centerCrop()
                    .into(viewHolder.pic1View);
            ImageLoader.with(context)
                    .load(items.get(position).getPic2())
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .centerCrop()
                    .into(viewHolder.pic2View);
            ImageLoader.with(context)
                    .load(items.get(position).getPic3())
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .centerCrop()
                    .into(viewHolder.pic3View);

        } else if (holder instanceof ImageTextViewHolder) {
            ImageTextViewHolder viewHolder = (ImageTextViewHolder) holder;
            viewHolder.titleText.setText(items.get(position).getTitle());
            viewHolder.descriptionText.setText(items.get(position).getDescription());
            viewHolder.sourceText.setText(items.get(position).getWriter());

            ImageLoader.with(context)
                    .load(items.get(position).getPic1())
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .centerCrop()
                    .into(viewHolder.picView);
        } else if (holder instanceof TextViewHolder) {
            TextViewHolder viewHolder = (TextViewHolder) holder;
            viewHolder.titleText.setText(items.get(position).getTitle());
            viewHolder.descriptionText.setText(items.get(position).getDescription());
            viewHolder.sourceText.setText(items.get(position).getWriter());
        }


        // Only content rows open the detail screen. The header's tiles already have their own
        // listeners.
        if (!(holder instanceof BannerViewHolder)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logs the tapped id at error level, then passes the same id as "taxID".
                    LogUtils.logError("点击：" + items.get(position).getId());
                    Intent intent = new Intent(context, HomeTaxDetailActivity.class);
                    intent.putExtra("taxID", items.get(position).getId());
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each header holder sets up its banner and tile listeners once, when it is created, not on
     * every bind.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private BannerViewHolder(View v) {
            super(v);
            initBanner();
        }

        private void initBanner() {
            // The banner shows three bundled drawables, referenced by resource id.
            List<Integer> images = new ArrayList<>();
            images.add(R.drawable.home_banner1);
            images.add(R.drawable.home_banner2);
            images.add(R.drawable.home_banner3);
            Banner banner = itemView.findViewById(R.id.banner);
            banner.setImageLoader(new BannerImageLoader());            //设置图片加载器
            banner.setImages(images);                                 //设置图片集合
            banner.start();                                             //banner设置方法全部调用完毕时最后调用

            //绑定点击事件
            LinearLayout baseInfoLL = itemView.findViewById(R.id.baseInfoLL);
            LinearLayout uploadInvoiceLL = itemView.findViewById(R.id.uploadInvoiceLL);
            LinearLayout gsSearchLL = itemView.findViewById(R.id.gsSearchLL);
            LinearLayout zxSearchLL = itemView.findViewById(R.id.zxSearchLL);
            LinearLayout zxmxSearchLL = itemView.findViewById(R.id.zxmxSearchLL);
            LinearLayout gzSearchLL = itemView.findViewById(R.id.gzSearchLL);

            // All six tiles share one listener, and HomeAdapter.onClick tells them apart by view
            // id.
            baseInfoLL.setOnClickListener(HomeAdapter.this);
            uploadInvoiceLL.setOnClickListener(HomeAdapter.this);
            gsSearchLL.setOnClickListener(HomeAdapter.this);
            zxSearchLL.setOnClickListener(HomeAdapter.this);
            zxmxSearchLL.setOnClickListener(HomeAdapter.this);
            gzSearchLL.setOnClickListener(HomeAdapter.this);
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, descriptionText, sourceText;

        private TextViewHolder(View v) {
            super(v);
            initViews();
        }

        private void initViews() {
            titleText = itemView.findViewById(R.id.titleTV);
            descriptionText = itemView.findViewById(R.id.descriptionTV);
            sourceText = itemView.findViewById(R.id.sourceTV);
        }
    }

    private class ImageTextViewHolder extends RecyclerView.ViewHolder {

        private ImageView picView;
        private TextView titleText, descriptionText, sourceText;

        private ImageTextViewHolder(View v) {
            super(v);
            initViews();
        }

        private void initViews() {
            picView = itemView.findViewById(R.id.picIV);
            titleText = itemView.findViewById(R.id.titleTV);
            descriptionText = itemView.findViewById(R.id.descriptionTV);
            sourceText = itemView.findViewById(R.id.sourceTV);
        }
    }

    private class ThreeImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView pic1View, pic2View, pic3View;
        private TextView titleText, sourceText;

        private ThreeImageViewHolder(View v) {
            super(v);
            initViews();
        }

        private void initViews() {
            titleText = itemView.findViewById(R.id.titleTV);
            pic1View = itemView.findViewById(R.id.pic1IV);
            pic2View = itemView.findViewById(R.id.pic2IV);
            pic3View = itemView.findViewById(R.id.pic3IV);
            sourceText = itemView.findViewById(R.id.sourceTV);
        }
    }

    /**
     * 打开Activity
     *
     * @param targetActivity 要打开的Activity
     */
    private void openActivity(Class<?> targetActivity) {
        // If the user is not logged in, MainActivity shows its login dialog and no screen is
        // started.
        if (!UiHelper.isLoggedIn()) {
            activity.showLoginDialog();
        } else {
            activity.startActivity(new Intent(activity, targetActivity));
        }
    }
}
