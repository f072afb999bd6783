/*
 * Shows five fixed book covers in a RecyclerView, each row with a button that opens that book's
 * purchase page in another app. The row position is the one index shared by the cover array, the
 * purchase-link array and the hard-coded item count, so the three must change together. A tap goes
 * from the holder's listener through goToLink, which fires a view intent and shows a message
 * through MyApp when that fails. A nested WebViewClient sends shop URLs to an outside app and
 * keeps every other URL in the WebView.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;

public class RecommendedBooksAdapter extends RecyclerView.Adapter<RecommendedBooksAdapter.MyViewHolder> {


    private Context context;
    /**
     * Index i is the cover for row i. This array and the purchase-link array below must each hold
     * at least as many entries as getItemCount returns, or binding or tapping a row throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] imageList = new int[]{R.drawable.book_one, R.drawable.book_two,
            R.drawable.book_three, R.drawable.book_four, R.drawable.book_five};
    //Redirect link
    private String[] urlList = new String[]{
            "http://ws-in.amazon-adsystem.com/widgets/q?ServiceVersion=20070822&OneJS=1&Operation=GetAdHtml&MarketPlace=IN&source=ac&ref=tf_til&ad_type=product_link&tracking_id=ASSOCIATE_TAG&marketplace=amazon&region=IN&placement=B077NJWFR3&asins=B077NJWFR3&linkId=cd66c25f27d1a8e21dee35c2437c56f8",
            "http://ws-in.amazon-adsystem.com/widgets/q?ServiceVersion=20070822&OneJS=1&Operation=GetAdHtml&MarketPlace=IN&source=ac&ref=qf_sp_asin_til&ad_type=product_link&tracking_id=ASSOCIATE_TAG&marketplace=amazon&region=IN&placement=9386224399&asins=9386224399&linkId=26a72481cb6d34762c51a3da03b2d1f6",
            "http://ws-in.amazon-adsystem.com/widgets/q?ServiceVersion=20070822&OneJS=1&Operation=GetAdHtml&MarketPlace=IN&source=ac&ref=qf_sp_asin_til&ad_type=product_link&tracking_id=ASSOCIATE_TAG&marketplace=amazon&region=IN&placement=1612680194&asins=1612680194&linkId=1b32b81389913712f567f2772655acfe",
            "http://ws-in.amazon-adsystem.com/widgets/q?ServiceVersion=20070822&OneJS=1&Operation=GetAdHtml&MarketPlace=IN&source=ac&ref=qf_sp_asin_til&ad_type=product_link&tracking_id=ASSOCIATE_TAG&marketplace=amazon&region=IN&placement=9382449108&asins=9382449108&linkId=c09c3ec8d5fad4e197d98c7588825781",
            "http://ws-in.amazon-adsystem.com/widgets/q?ServiceVersion=20070822&OneJS=1&Operation=GetAdHtml&MarketPlace=IN&source=ac&ref=qf_sp_asin_til&ad_type=product_link&tracking_id=ASSOCIATE_TAG&marketplace=amazon&region=IN&placement=8172234988&asins=8172234988&linkId=2bbb1c2ec84e18ab1967f6780e685f03"
    };
    //Buy page link
    private String[] urlListBuy = new String[]{
            "https://www.amazon.in/THINK-STRAIGHT-Change-Your-Thoughts-ebook/dp/B077NJWFR3/ref=as_sl_pc_tf_til?tag=ASSOCIATE_TAG&linkCode=w00&linkId=cd66c25f27d1a8e21dee35c2437c56f8&creativeASIN=B077NJWFR3",
            "https://www.amazon.in/This-Your-Story-Savi-Sharma/dp/9386224399/ref=as_sl_pc_qf_sp_asin_til?tag=ASSOCIATE_TAG&linkCode=w00&linkId=26a72481cb6d34762c51a3da03b2d1f6%22&creativeASIN=9386224399",
            "https://www.amazon.in/Rich-Dad-Poor-Teach-Middle/dp/1612680194/ref=as_sl_pc_qf_sp_asin_til?tag=ASSOCIATE_TAG&linkCode=w00&linkId=1b32b81389913712f567f2772655acfe&creativeASIN=1612680194",
            "https://www.amazon.in/HOW-WIN-FRIEND-INFLUENCE-PEOPLE/dp/9382449108/ref=as_sl_pc_qf_sp_asin_til?tag=ASSOCIATE_TAG&linkCode=w00&linkId=c09c3ec8d5fad4e197d98c7588825781&creativeASIN=9382449108",
            "https://www.amazon.in/Alchemist-Paulo-Coelho/dp/8172234988/ref=as_sl_pc_qf_sp_asin_til?tag=ASSOCIATE_TAG&linkCode=w00&linkId=2bbb1c2ec84e18ab1967f6780e685f03&creativeASIN=8172234988"
    };

    /**
     * The same context inflates the rows and starts the view intent in goToLink.
     */
    public RecommendedBooksAdapter(Context context) {
        this.context = context;

    }

    @Override
    public RecommendedBooksAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the item layout's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommended_book, parent, false);
        return new RecommendedBooksAdapter.MyViewHolder(view);
    }

    private void goToLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app being able to open the link, becomes a message instead
            // of a crash.
            MyApp.showMassage(context, "Browser app is not installed");
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image_book;
        public Button btn_get_book;

        public MyViewHolder(View itemView) {
            super(itemView);
            image_book = itemView.findViewById(R.id.image_book);

            btn_get_book = itemView.findViewById(R.id.btn_get_book);
            // Only the button gets the listener, so tapping the cover does nothing.
            btn_get_book.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == btn_get_book) {
                // The layout position picks the link, so the button in the third row (position 2)
                // opens the third purchase link.
                goToLink(urlListBuy[getLayoutPosition()]);
            }

        }


    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the
        // position it was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecommendedBooksAdapter.MyViewHolder holder, int position) {
        // Only the cover is bound here. The button's target is looked up when it is tapped.
        holder.image_book.setImageResource(imageList[position]);

    }

    @Override
    public int getItemCount() {
        // This is fixed at the five entries of the cover and link arrays, not read from their
        // lengths.
        return 5;
    }

    /**
     * This is an inner class that uses the adapter's context to start activities, so creating one
     * needs an adapter instance.
     */
    public class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Amazon pages open in an external app, everything else stays in the WebView
            if (!url.contains("https://www.amazon.in/")) {
                // Other URLs are loaded into the same WebView here, because returning true below
                // stops the WebView from loading them itself.
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
            // Returning true marks the URL as handled here, whichever branch ran.
            return true;
        }
    }
}
