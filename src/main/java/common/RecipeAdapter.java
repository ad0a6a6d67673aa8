package common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlabex.recipebook.ListActivity;
import com.zenlabex.recipebook.R;
import com.zenlabex.recipebook.RecipeActivity;

import java.util.ArrayList;

/**
 * Cards of the list screens. The card's tag is the recipe URL or video id, the click frame's tag
 * the stored favorite entry, the picture's tag its URL and the favorite icon's tag "+" or "-".
 * Taps go to ListActivity's Item_Rec_Click and Favorite_Add, set again on every bind because
 * Favorite_Add drops them from a removed favorite.
 */
public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.ViewHolder> {
    public final Context context;
    public final ArrayList<RecipeItem> items;

    public RecipeAdapter(Context context, ArrayList<RecipeItem> items) {
        this.context = context;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recipe_item_4, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecipeItem item = items.get(position);
        View card = holder.itemView;
        card.setTag(item.url);
        // context must be a ListActivity, or the cast fails on tap. Item_Rec_Click reads the card
        // tag set just above.
        card.setOnClickListener(v -> ((ListActivity) context).Item_Rec_Click(v));

        View click = card.findViewById(R.id.click);
        // Holders are reused, so sizes are set on every bind rather than once in
        // onCreateViewHolder.
        click.setLayoutParams(new FrameLayout.LayoutParams(item.width, item.height, Gravity.CENTER));
        click.setTag(item.info);

        TextView name = card.findViewById(R.id.name);
        name.setTextSize(item.textSize);
        name.setText(item.title);
        ((TextView) card.findViewById(R.id.nameFeik)).setTextSize(item.textSize);

        ImageView image = card.findViewById(R.id.image);
        image.setLayoutParams(new FrameLayout.LayoutParams(item.width, item.height, Gravity.CENTER));
        image.setTag(item.image);
        // Made visible again first because a recycled holder may still be GONE from an earlier
        // item. It is hidden when loadImage returns false.
        image.setVisibility(View.VISIBLE);
        if (!((ListActivity) context).loadImage(image, item.image)) {
            image.setVisibility(View.GONE);
        }

        // Videos of the blogger list are not recipe favorites. A recipe is one when the stored
        // favorites hold its path as a whole field; cards of the favorites list are stored entries
        // themselves.
        ImageView favorite = card.findViewById(R.id.favorite);
        // The "marta" list shows videos, so its cards have no favorite icon.
        favorite.setVisibility(ListActivity.listType.equals("marta") ? View.GONE : View.VISIBLE);
        favorite.setOnClickListener(v -> ((ListActivity) context).Favorite_Add(v));
        // Read on every bind, so a favorite changed elsewhere shows the next time the card is
        // bound.
        String favorites = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("FAVORITES", "");
        // With url baseUrl + "soup/1", the stored favorites must hold "##soup/1##". The delimiters
        // on both sides keep "soup/10" from matching. item.info and item.url must not be null.
        if (!item.info.equals("") || favorites.contains("##" + item.url.replace(RecipeActivity.baseUrl, "") + "##")) {
            favorite.setTag("+");
            favorite.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.yellow)));
        } else {
            // The tint is cleared so a recycled card does not keep the yellow of a favorite.
            favorite.setTag("-");
            favorite.setImageTintList(null);
        }

        TextView newItem = card.findViewById(R.id.newItem);
        // Text and visibility are set for both cases because recycled holders keep their last
        // state.
        newItem.setText(item.isNew ? context.getString(R.string.new_item) : "");
        newItem.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
