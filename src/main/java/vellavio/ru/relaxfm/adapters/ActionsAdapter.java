/*
 * Builds the rows of a list of actions, each showing a cover image, a title and an optional date,
 * and opens an action's details when its cover is tapped. getView inflates or reuses a row, reads
 * the title, date, description and first picture from the Action at that position, and hands them
 * to createInterface. createInterface fills the row, loads the cover with Glide and attaches the
 * click handler. The list given to the constructor is the backing data, so addItems grows that
 * same list.
 */
package vellavio.ru.relaxfm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.activities.ActivityWebPage;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.model.actions.Action;

import java.util.ArrayList;

public class ActionsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Action> listAction;

    class ViewHolder {
        ImageView coverAction;
        TextView titleAction;
        TextView dateAction;
        RelativeLayout rootLayout;
        ImageView share;
    }

    /**
     * Keeps the caller's list reference, so items appended later through addItems also appear in
     * the caller's list.
     */
    public ActionsAdapter(Context context, ArrayList<Action> listAction) {
        super();
        this.context = context;
        this.listAction = listAction;
    }

    /**
     * Appends to the end and notifies the view, so new rows appear below the existing ones without
     * a new adapter.
     */
    public void addItems(ArrayList<Action> actions) {
        listAction.addAll(actions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listAction.size();
    }

    @Override
    public Object getItem(int position) {
        return listAction.get(position);
    }

    /**
     * Ids are positions; since addItems only appends, existing rows keep their ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView brings its ViewHolder in the tag, so the child lookups happen only
     * when a row is first inflated.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_action, parent, false);
            holder = new ViewHolder();
            holder.coverAction = (ImageView) convertView.findViewById(R.id.coverAction);
            holder.titleAction = (TextView) convertView.findViewById(R.id.titleAction);
            holder.dateAction = (TextView) convertView.findViewById(R.id.dateAction);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            holder.share = (ImageView) convertView.findViewById(R.id.share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bold title font is applied only when the application supplies one; otherwise the
        // layout's typeface stays.
        if (MyApplication.getTitleFontBold(context.getAssets()) != null)
            holder.titleAction.setTypeface(MyApplication.getTitleFontBold(context.getAssets()));

        // If reading the action's fields throws, for example on a null stringval or textval, the
        // error is printed, createInterface is skipped and the row is returned as it is.
        try {
            String title = listAction.get(position).getStringval().getOne();
            String dateAction = listAction.get(position).getStringval().getTwo();
            String descriptionAction = listAction.get(position).getTextval().getOne();
            int imgHeight = 0;

            // получаем ссылку на обложку

            String stringImgDate = "";

            // A missing picture or empty src leaves the cover as "" and the height as 0, which
            // shows the layout's no-cover image below instead of loading one.
            if (listAction.get(position).getPictures().getOne() != null && !listAction.get(position).getPictures().getOne().getSrc().equals("")) {
                stringImgDate = listAction.get(position).getPictures().getOne().getSrc();
                imgHeight = listAction.get(position).getPictures().getOne().getHeight();

            }

            // getView always passes url as null, so a tap on these rows always takes the details
            // branch of the click handler.
            createInterface(holder, title, dateAction, stringImgDate, false, descriptionAction, imgHeight, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * isBig is not read here. The date view is hidden when the date is null or empty, and the
     * cover is either the given URL or a per-app placeholder.
     */
    public void createInterface(final ActionsAdapter.ViewHolder viewHolder, final String title,final String date, final String cover, boolean isBig, final String description, final int height, final String url) {
        viewHolder.titleAction.setText(title);
        viewHolder.dateAction.setText(date);
        // Reserves the picture's height before Glide finishes loading; a height of 0 reserves
        // nothing.
        viewHolder.coverAction.setMinimumHeight(height);
        viewHolder.coverAction.setAdjustViewBounds(true);
        // An empty cover falls back to a drawable looked up by the name ConfigClass.AppName plus
        // "_nocover_track"; getIdentifier returns 0 when no such drawable exists.
        if (cover != null && !cover.equals(""))
            Glide.with(context).load(cover).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.coverAction);
        else
            Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName())).into(viewHolder.coverAction);

        if (date == null || date.equals(""))
            viewHolder.dateAction.setVisibility(View.GONE);
        else
            viewHolder.dateAction.setVisibility(View.VISIBLE);

        viewHolder.coverAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty url opens the web page activity with it as the "path" extra;
                // otherwise the details activity receives the row's values.
                if (url != null && !url.equals("")) {
                    Intent myIntent = new Intent(context, ActivityWebPage.class);
                    myIntent.putExtra("path", url);
                    context.startActivity(myIntent);
                } else {
                    Intent myIntent = new Intent(context, ProgrammsDetailsActivity.class);
                    if (cover != null && !cover.equals(""))
                        myIntent.putExtra("Cover", cover);
                    else
                        myIntent.putExtra("Cover", "");

                    myIntent.putExtra("title", title);
                    myIntent.putExtra("time", date);
                    myIntent.putExtra("text", description);
                    myIntent.putExtra("imgHeight", height);
                    myIntent.putExtra("type", "action");

                    // The transition name "cover_Details" links this cover to the view with that
                    // name in the started activity. The cast on the next line requires the context
                    // to be an Activity.
                    Pair coverA = new Pair<View, String>(viewHolder.coverAction, "cover_Details");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, coverA);
                    context.startActivity(myIntent, options.toBundle());
                }
            }
        });
    }
}
