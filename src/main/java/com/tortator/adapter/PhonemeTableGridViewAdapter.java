/*
 * Supplies the cells of a phonetic-symbol grid, one TextView per EngPhoneticSymbols entry, built
 * in code rather than inflated. The type chosen by setType gives a four-column layout (1) or a
 * five-column layout (any other value, including the default 0). Together with screenWidth, that
 * type fixes each cell's width when the cell is first created. Every bind colours the cell
 * background by its column, gives the first row a smaller text size and turns the text green when
 * the entry is selected. setType and setScreenWidth need to be called before the grid first asks
 * for views, because recycled cells keep the width they were built with.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.util.DisplayUtil;
import com.tortator.bean.EngPhoneticSymbols;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class PhonemeTableGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<EngPhoneticSymbols> engPhoneticSymbolses;
    /**
     * 1 selects four columns and any other value five. getView reads it both when a cell is built
     * and when it is bound.
     */
    private int type;

    public PhonemeTableGridViewAdapter(Context context, List<EngPhoneticSymbols> engPhoneticSymbolses) {
        this.context = context;
        this.engPhoneticSymbolses = engPhoneticSymbolses;
    }
    /**
     * 表头-元音 1 表头-辅音 2
     *
     * @param type 1 or 2
     */
    public void setType(int type) {
        this.type = type;
    }

    /** 屏幕的宽度 **/
    private int screenWidth;

    public int getScreenWidth() {
        return screenWidth;
    }
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return engPhoneticSymbolses.size();
    }

    @Override
    public Object getItem(int position) {
        return engPhoneticSymbolses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is a centred LinearLayout wrapping one TextView whose size is fixed here.
        // Later changes to type or screenWidth do not resize cells that are recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout linear = new LinearLayout(context);
            linear.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params;
            int width;
            if (type == 1) {//表头-元音
                // Two 12 dp margins are taken off before dividing by the column count. For
                // example, if screenWidth is 1080 and dip2px(12) returns 36, the width is (1080 -
                // 72) / 4 = 252 px, or 1008 / 5 = 201 px in the five-column case with the
                // remainder dropped. The height is 30 dp either way.
                width = (screenWidth - DisplayUtil.dip2px(12)*2) / 4;
                params = new LinearLayout.LayoutParams(width, DisplayUtil.dip2px(30));
            } else {//表头-辅音
                width = (screenWidth - DisplayUtil.dip2px(12)*2) / 5;
                params = new LinearLayout.LayoutParams(width, DisplayUtil.dip2px(30));
            }
            TextView depart = new TextView(context);
            // Placeholder text; the real symbol is set on every bind further down.
            depart.setText("a");
            depart.setTextColor(context.getResources().getColor(R.color.eng_txt_gray));
            depart.setTextSize(16);
            depart.setGravity(Gravity.CENTER);
            depart.setLayoutParams(params);
            linear.addView(depart);
            holder.textGridDepart = depart;
            convertView = linear;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The column is position % 4, so position 6 gives 2 and the phonetic_column3 colour. Each
        // background comes from SelectorUtil with the column colour, a 0.5 dp value and the
        // reply_bkg colour.
        if (type == 1) {
            int t = position%4;
            if (t == 0) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column1),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            } else if (t == 1) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column2),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            } else if (t == 2) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column3),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            } else if (t == 3) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column4),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            }

            // Positions 0 to 3 make up the first row and get 15 sp. The else branch resets
            // recycled cells to 16 sp.
            if (position == 1 || position == 2 || position == 3 || position == 0) {
                holder.textGridDepart.setTextSize(15);
            } else {
                holder.textGridDepart.setTextSize(16);
            }
        } else {
            // With five columns, position 7 gives 7 % 5 = 2 and phonetic_column3. t is always
            // between 0 and 4, so exactly one branch applies.
            int t = position%5;
            if (t == 0) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column1),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            } else if (t == 1) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column2),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            } else if (t == 2) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column3),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            } else if (t == 3) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column4),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            } else if (t == 4) {
                holder.textGridDepart.setBackgroundDrawable(SelectorUtil.getDrawable(0,
                        ContextCompat.getColor(context, R.color.phonetic_column5),
                        DisplayUtil.dip2px(0.5f), ContextCompat.getColor(context, R.color.reply_bkg)));
            }

            // Here the first row is positions 0 to 4.
            if (position == 1 || position == 2 || position == 3 || position == 0 || position == 4) {
                holder.textGridDepart.setTextSize(15);
            } else {
                holder.textGridDepart.setTextSize(16);
            }
        }
        holder.textGridDepart.setText(engPhoneticSymbolses.get(position).getPhoneticsymbols());

        // Selected entries are green and others gray. Both colours are set so a recycled cell
        // drops an old highlight.
        if (engPhoneticSymbolses.get(position).isSelected()) {
            holder.textGridDepart.setTextColor(context.getResources().getColor(R.color.txt_green));
        } else {
            holder.textGridDepart.setTextColor(context.getResources().getColor(R.color.eng_txt_gray));
        }

        return convertView;
    }

    /**
     * Caches the single TextView of a cell so that binding needs no view lookup.
     */
    class ViewHolder {
        private TextView textGridDepart;
    }
}
