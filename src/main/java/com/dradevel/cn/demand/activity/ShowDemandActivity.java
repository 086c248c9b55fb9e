/*
 * Hosts two tabbed fragments, demand dynamics and my quotes, stacked in one container and switched
 * by showing one and hiding the other. onCreate reads the "type" extra and builds the fragments
 * and tab labels. initalClick then adds both fragments with only the requested one visible.
 * onClick swaps the visible fragment when the other tab label is tapped. The back button asks
 * MiluFragment to refresh before closing.
 */
package com.dradevel.cn.demand.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevel.cn.DataState;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.fragment.DemandDynamicFragment;
import com.dradevel.cn.fragment.DemandMinePriceFragment;
import com.dradevel.cn.fragment.MiluFragment;

public class ShowDemandActivity extends BaseNewActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra; they double as indexes into fragment_array and text_array.
     */
    public static final int MY_DEAMAND = 0;
    public static final int MY_OFFER = 1;

    DemandDynamicFragment demandDynamicFragment; // 需求动态
    DemandMinePriceFragment demandMinePriceFragment; // 我的报价

    TextView demandText;// 需求动态
    TextView minePriceText;// 我的报价

    LinearLayout backImg;
    TextView header_text;

    private ImageView rightbtn1;
    private ImageView rightbtn2;
    private Fragment[] fragment_array;
    private TextView[] text_array;
    private int index;
    /**
     * Index of the visible fragment. It stays 0 for type 0 and initalClick sets it to 1 otherwise,
     * so it must match the fragment that the first transaction left shown.
     */
    private int current_index;// 上个被选的位置
    private int type = 0;// 进入的类型 0进入需求动态 1进入我的报价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.show_demand);
        // A missing extra yields MY_DEAMAND; initalClick treats any value other than 0 like
        // MY_OFFER.
        type = getIntent().getIntExtra("type", MY_DEAMAND);
        // intial must run first, because initalClick uses the fragments and text_array that it
        // creates.
        intial();
        initalClick();
    }

    private void intial() {
        backImg = (LinearLayout) super.findViewById(R.id.common_head_back_btn_one);
        backImg.setOnClickListener(this);
        demandDynamicFragment = new DemandDynamicFragment();
        demandMinePriceFragment = new DemandMinePriceFragment();

        demandText = (TextView) findViewById(R.id.show_demand_txt1_id);
        minePriceText = (TextView) findViewById(R.id.show_demand_txt2_id);

        header_text = (TextView) findViewById(R.id.common_head_title_one);
        header_text.setText("需求动态");

        // Both arrays follow the tab indexes, so fragment_array[i] belongs to text_array[i].
        fragment_array = new Fragment[] { demandDynamicFragment, demandMinePriceFragment };

        text_array = new TextView[] { demandText, minePriceText };

    }

    private void initData() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rl_containers, demandDynamicFragment)
                .add(R.id.rl_containers, demandMinePriceFragment).hide(demandMinePriceFragment)
                .show(demandDynamicFragment).commit();
        demandText.setOnClickListener(this);
        minePriceText.setOnClickListener(this);
        text_array[0].setSelected(true);
    }

    private void initalClick() {
        if (type == MY_DEAMAND) {
            // Both fragments are added once and later only shown or hidden, so each keeps its
            // state across tab switches.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rl_containers, demandDynamicFragment)
                    .add(R.id.rl_containers, demandMinePriceFragment).hide(demandMinePriceFragment)
                    .show(demandDynamicFragment).commit();
            text_array[1].setSelected(false);
            text_array[0].setSelected(true);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rl_containers, demandMinePriceFragment)
                    .add(R.id.rl_containers, demandDynamicFragment).hide(demandDynamicFragment)
                    .show(demandMinePriceFragment).commit();
            text_array[0].setSelected(false);
            text_array[1].setSelected(true);
            minePriceText.setTextColor(this.getResources().getColor(R.color.demand_btn));
            demandText.setTextColor(this.getResources().getColor(R.color.text_color1));
            current_index = 1;
        }
        demandText.setOnClickListener(this);
        minePriceText.setOnClickListener(this);
        if (backImg != null)
            backImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.common_head_back_btn_one:
            // Before closing, asks the shared MiluFragment instance, if one exists, to reload with
            // DATA_UPDATE.
            MiluFragment frag = MiluFragment.getInstance();
            if (frag != null)
                frag.loadData(DataState.DATA_UPDATE);
            ShowDemandActivity.this.finish();
            break;
        // 需求动态
        case R.id.show_demand_txt1_id:
            index = 0;
            demandText.setTextColor(this.getResources().getColor(R.color.demand_btn));
            minePriceText.setTextColor(this.getResources().getColor(R.color.text_color1));
            break;
        // 我的报价
        case R.id.show_demand_txt2_id:
            index = 1;
            minePriceText.setTextColor(this.getResources().getColor(R.color.demand_btn));
            demandText.setTextColor(this.getResources().getColor(R.color.text_color1));
            break;
        default:
            break;
        }

        // Tapping the already active tab only recolors the labels. For example, with current_index
        // 0, tapping txt2 sets index 1, shows demandMinePriceFragment, hides demandDynamicFragment
        // and moves current_index to 1.
        if (index != current_index) {
            getSupportFragmentManager().beginTransaction().show(fragment_array[index])
                    .hide(fragment_array[current_index]).commit();
            text_array[current_index].setSelected(false);
            text_array[index].setSelected(true);
            current_index = index;
        }
    }

    /**
     * 设置提示点
     * 
     * @param index
     *            提示点index
     * @param isVisible
     *            显示或隐藏与否
     */
    public void setDot(int index, boolean isVisible) {
        View v = null;
        // Index 0 picks the first dot and any other value picks the second; a dot absent from the
        // layout is skipped.
        if (index == 0) {
            v = findViewById(R.id.demand_dot_1);
        } else {
            v = findViewById(R.id.demand_dot_2);
        }

        if (v != null) {
            if (isVisible)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

}
