/*
 * Shows a list of statuses as rows of a profile photo and a name, backed by the statusList list
 * given to the constructor. For each position, getView inflates a status_item row. It decodes the
 * entry's link string from Base64 into a bitmap through StringToBitMap and sets the entry's name
 * as the row text.
 */
package app.dalnodor.fakechat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalnodor.fakechat.R;

import java.util.ArrayList;

public class CallerAdapter extends BaseAdapter {

    Context context;
    /**
     * The same list object the caller passed in; the adapter never copies it, so getCount follows
     * that list's current size.
     */
    ArrayList<statusList> statuses;

    public CallerAdapter(FragmentActivity activity, ArrayList<statusList> statusLists) {
        context = activity;
        statuses = statusLists;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as a boxed Integer, not the statusList entry at that
        // position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View rowView = inflater.inflate(R.layout.status_item, null);
        ImageView imageView = rowView.findViewById(R.id.profile_photo_row_imageview);
        TextView txt = rowView.findViewById(R.id.name_text_row);
        imageView.setImageBitmap(StringToBitMap(statuses.get(i).getLink()));
        txt.setText(statuses.get(i).getName());
        return rowView;

    }

    /**
     * Any exception while decoding, such as malformed Base64, is caught and becomes null, and
     * BitmapFactory also returns null for bytes that are not an image. Callers therefore get
     * either a bitmap or null, and setImageBitmap(null) leaves the row without a picture.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
