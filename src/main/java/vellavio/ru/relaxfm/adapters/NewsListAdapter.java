/*
 * Shows news items in a RecyclerView, each row with an optional cover image, a title stripped of
 * HTML, and a publication date and time. addItems appends more items to the held list and rebinds
 * every row. Tapping a row serialises that item to JSON with Gson and opens NewsDetatilsActivity,
 * passing the JSON and the item's id as extras.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.NewsDetatilsActivity;
import vellavio.ru.relaxfm.model.news.News;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<News> news;

    public NewsListAdapter(Context context, ArrayList<News> news) {
        this.context = context;
        this.news = news;
    }

    /**
     * Appends to the same list object given to the constructor, so the caller's list grows too,
     * then rebinds every row.
     */
    public void addItems(ArrayList<News> news) {
        this.news.addAll(news);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // The bold title font is applied only when MyApplication returns one; otherwise the
            // layout's font stays.
            if (MyApplication.getTitleFontBold(context.getAssets())!=null) holder.titleNews.setTypeface(MyApplication.getTitleFontBold(context.getAssets()));


        try {
            // images is either false or a list of Gson LinkedTreeMap entries whose numbers are
            // Double. Only the first image is used, and its "y" (0 when missing) becomes the
            // minimum height, truncated: 240.7 gives 240. An empty list counts as no image.
            if (news.get(position).images != null && !news.get(position).images.equals(false) && !((ArrayList<?>) news.get(position).images).isEmpty()) {
                ArrayList<LinkedTreeMap<String, Object>> images = (ArrayList<LinkedTreeMap<String, Object>>) news.get(position).images;
                holder.coverNews.setAdjustViewBounds(true);

                Double y = (Double) images.get(0).get("y");
                holder.coverNews.setMinimumHeight(y != null ? y.intValue() : 0);
                // skipMemoryCache makes each bind reload from Glide's disk cache instead of
                // memory, and dontAnimate shows the image without a fade.
                Glide.with(context).load(images.get(0).get("path")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().into(holder.coverNews);
                holder.coverNews.setVisibility(View.VISIBLE);
            } else {
                holder.coverNews.setVisibility(View.GONE);
            }
            // The title is trimmed, parsed as HTML and flattened to plain text, so tags are
            // dropped and entities decoded: "A &amp; B" shows as A & B. A null title shows empty.
            holder.titleNews.setText(Html.fromHtml(news.get(position).title != null ? news.get(position).title.trim() : "").toString());
            // Date and time are joined by one space, and a null part prints as the word null.
            holder.dateNews.setText(news.get(position).pubDateString + " " + news.get(position).pubTime);
            // The row click uses the position captured at bind time.
            holder.main_layout_item_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Gson gson = new Gson();
                    String json = gson.toJson(news.get(position));


                    Intent intent = new Intent(context, NewsDetatilsActivity.class);
                    // The whole item goes as JSON under Concrete_news_content, and its id under
                    // News_id.
                    intent.putExtra("Concrete_news_content", new Gson().toJson(news.get(position)));
                    intent.putExtra("News_id", news.get(position).id);
                    context.startActivity(intent);


                }
            });
        } catch (Exception e) {
            // On any failure the texts are cleared and the white color resource is loaded into the
            // cover. The cover's visibility stays as it was.
            holder.titleNews.setText("");
            holder.dateNews.setText("");
            Glide.with(context).load(R.color.white).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().into(holder.coverNews);
        }


    }


    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return news != null ? news.size() : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {


        ImageView coverNews;
        TextView titleNews;
        TextView dateNews;
        RelativeLayout main_layout_item_news;

        public ViewHolder(View itemView) {
            super(itemView);

            coverNews = itemView.findViewById(R.id.coverNews);
            titleNews = itemView.findViewById(R.id.titleNews);
            dateNews = itemView.findViewById(R.id.dateNews);
            main_layout_item_news = itemView.findViewById(R.id.main_layout_item_news);

        }
    }
}
