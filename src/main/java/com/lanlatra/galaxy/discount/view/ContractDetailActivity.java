/*
 * Shows one contract's details for the order id passed in the "order_id" extra, loaded through an
 * ImagePresenter that calls back into the ContractDetailView methods for loading, empty,
 * no-network and content states. showContract fills the text fields and refills two URL lists,
 * which two GridViews display through PicAdapter instances that hold those same list objects.
 * Tapping a grid cell opens the matching CustomContractPicBoard at that index. The boards hold
 * this activity as their StringCallback, and onResult stores the chosen URL and opens the options
 * menu. Opening the menu is intercepted to show a save/dismiss dialog, whose save button hands the
 * stored URL to presenter.saveImage.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.CustomContractPicBoard;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.discount.model.PromotionInfo;
import com.lanlatra.galaxy.discount.presenter.ImagePresenter;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.umwidget.view.SquareImageView;

import java.util.ArrayList;

/**
 * 实际合同过程
 */
public class ContractDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        StringCallback, ContractDetailView{

    /**
     * Stored in each grid cell's tag, so getView finds the image view again without another
     * findViewById.
     */
    class ImageHolder {
        private ImageView image;
    }

    private String orderId;

    private TextView moneyText;
    private TextView sendTimeText;
    private TextView decorateTimeText;
    private TextView contractDetailText;
    private TextView refreshText;

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;

    private ViewStub loadingStub;
    private View loadingView;

    private ViewStub noNetStub;
    private View noNetView;

    private ImagePresenter presenter;

    /**
     * Backing lists for the two grids. picAdapter and descPicAdapter keep references to these same
     * objects, so they must be changed in place (clear/addAll) and never reassigned, or the grids
     * would keep showing the old lists.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    private ArrayList<String> descPicUrls = new ArrayList<>();
    private PicAdapter picAdapter, descPicAdapter;
    private GridView picGrid, descPicGrid;

    /**
     * Built anew in showContract and null until the first contract arrives.
     */
    private CustomContractPicBoard picBoard;
    private CustomContractPicBoard descPicBoard;

    private View menuView ;
    private TextView saveButton;
    private TextView dismissButton;

    private AlertDialog menuDialog;

    /**
     * Last URL reported through onResult; the save button does nothing while it is null or empty.
     */
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_detail);

        // A missing extra leaves orderId null, and that null is what both loadDetail and the retry
        // button pass on.
        orderId = getIntent().getStringExtra("order_id");

        presenter = new ImagePresenter(this);

        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        presenter.attach(this);
        // Inflated without a parent because it becomes the content of menuDialog in initSaveDialog
        // rather than part of this layout.
        menuView = View.inflate(this, R.layout.menu_pic_save, null);
        picAdapter = new PicAdapter(picUrls);
        descPicAdapter = new PicAdapter(descPicUrls);

        picGrid = (GridView) findViewById(R.id.gv_act_contract_pic);
        descPicGrid = (GridView) findViewById(R.id.gv_act_contract_des_pic);
        picGrid.setAdapter(picAdapter);
        descPicGrid.setAdapter(descPicAdapter);

        picGrid.setOnItemClickListener(this);
        descPicGrid.setOnItemClickListener(this);

        moneyText = (TextView) findViewById(R.id.tv_act_contract_detail_money);
        sendTimeText = (TextView) findViewById(R.id.tv_act_contract_detail_send_time);
        decorateTimeText = (TextView) findViewById(R.id.tv_act_contract_detail_decorate_time);
        contractDetailText = (TextView) findViewById(R.id.tv_act_contract_detail_contract_detail);

        presenter.attach(this);
        // Loading starts only after the grids, adapters and text views exist, since the
        // presenter's callbacks write into them.
        presenter.loadDetail(orderId);

        initSaveDialog();

        initHeaderLayout("", getString(R.string.contract_detail), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_save:
                // Without a URL the dialog stays open and nothing is saved; with one, saving is
                // started first and the dialog is closed afterwards.
                if(!TextUtils.isEmpty(downloadUrl)) {
                    presenter.saveImage(downloadUrl);
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                }

                break;
            case R.id.menu_dismiss:
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示空数据界面
     */
    @Override
    public void showEmptyView() {
        // ViewStub.inflate can run only once, so the inflated view is cached and later calls just
        // make it visible again.
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    /**
     * 隐藏空数据界面
     */
    @Override
    public void hideEmptyView() {
        if(emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示正在加载
     */
    @Override
    public void showLoading() {
        if (loadingStub != null && loadingView == null)  {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载结束
     */
    @Override
    public void hideLoading() {
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示异常界面
     */
    @Override
    public void showNoNet() {
        if (noNetStub != null && noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        // The retry listener is attached only on the first display; the null check keeps repeated
        // failures from wiring it again. A retry reloads the same orderId.
        if(refreshText == null) {
            refreshText = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loadDetail(orderId);
                }
            });
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏异常界面
     */
    @Override
    public void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetailEmpty() {

    }

    /**
     * Hides the whole contract-picture section: its title, its grid and the separators v_18, v_19
     * and view_div06.
     */
    @Override
    public void hidePicViews() {
        ((TextView)findViewById(R.id.tv_contract_pic)).setVisibility(View.GONE);
        picGrid.setVisibility(View.GONE);
        findViewById(R.id.v_18).setVisibility(View.GONE);
        findViewById(R.id.v_19).setVisibility(View.GONE);
        findViewById(R.id.view_div06).setVisibility(View.GONE);
    }

    @Override
    public void hideDescPicViews() {
        ((TextView)findViewById(R.id.tv_act_contract_send_pic_to_internet)).setVisibility(View.GONE);
        descPicGrid.setVisibility(View.GONE);
    }

    @Override
    public void showContract(PromotionInfo i) {

        // The amount text is formatted from i.status at text size 40, and the two dates from
        // createTime and updateTime through IdGenerator.formatTime.
        moneyText.setText(ToastUtil.formatMoney(this, i.status, 40.0F));
        contractDetailText.setText(i.remark);

        String sendTime = IdGenerator.formatTime(i.createTime);
        String decTime = IdGenerator.formatTime(i.updateTime);

        sendTimeText.setText(sendTime);
        decorateTimeText.setText(decTime);

        // images feed the description grid and tags feed the contract grid; each list is cleared
        // first so a reload replaces its entries instead of appending.
        descPicUrls.clear();
        descPicUrls.addAll(i.images);
        descPicAdapter.notifyDataSetChanged();

        picUrls.clear();
        picUrls.addAll(i.tags);

        // New boards are made on every showContract so they page over the current lists, and each
        // gets this activity as the save callback that leads to onResult.
        descPicBoard = new CustomContractPicBoard(this, descPicUrls);
        picBoard = new CustomContractPicBoard(this, picUrls);

        descPicBoard.setSaveImageEvent(this);
        picBoard.setSaveImageEvent(this);

        picAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share this listener, so the parent's id decides which board opens; position
        // is the tapped cell's index into that board's list.
        if(parent != null) {
            if(parent.getId() == R.id.gv_act_contract_des_pic) {
                descPicBoard.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                descPicBoard.setPosition(position);
            }
            if(parent.getId() == R.id.gv_act_contract_pic) {
                picBoard.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                picBoard.setPosition(position);
            }

        }
    }

    /**
     * Shows one square image per URL of the list it was given, using the position as the item id.
     */
    private class PicAdapter extends BaseAdapter {

        private ArrayList<String> urls;

        public PicAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            return (urls == null)? 0 : urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageHolder holder;
            // Recycled cells reuse the ImageHolder from their tag; only new cells inflate the
            // layout.
            if(convertView == null) {
                convertView = LayoutInflater.from(ContractDetailActivity.this).inflate(R.layout.act_show_contract_pic_layout, null);
                holder = new ImageHolder();
                holder.image = (SquareImageView) convertView.findViewById(R.id.act_image_show);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            LogUtil.e("yi", " url----->" + urls.get(position).toString() + ";  position : " + position);
            // Each entry is parsed as a URI and loaded directly, so every string in the list must
            // be a parseable image URI.
            holder.image.setImageURI(Uri.parse(urls.get(position)));
            return convertView;
        }
    }

    private void initSaveDialog() {
        menuDialog = new AlertDialog.Builder(this).create();
        menuDialog.setView(menuView);
        // The menu key closes the dialog while it is open; returning false still lets the key
        // event be handled as usual.
        menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        saveButton = (TextView) menuView.findViewById(R.id.menu_save);
        dismissButton = (TextView) menuView.findViewById(R.id.menu_dismiss);

        saveButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);

        saveButton.setVisibility(View.VISIBLE);

        // The dialog spans the full screen width, and y is the screen height minus 151 dp in
        // pixels; for example, a 1920 px height at density 3.0 gives 1920 − 453 = 1467.
        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = GalaxyAppliaction.getInstance().getScreenWidth();
        // 设置显示位置
        lp.y = (int) (GalaxyAppliaction.getInstance().getScreenHeight() - 151.0F * GalaxyAppliaction.getInstance().getDensity());
        window.setAttributes(lp);

    }

    /**
     * Returning false keeps the system options panel from opening, so the save dialog takes its
     * place. The null branch builds a plain dialog if initSaveDialog has not run.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menuDialog == null) {
            menuDialog = new AlertDialog.Builder(this).setView(menuView).show();
        } else {
            menuDialog.show();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Gives the options menu one item, so openOptionsMenu in onResult has a menu to open and
        // reaches onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The URL is stored before openOptionsMenu so the dialog's save button can use it.
     */
    @Override
    public void onResult(String url) {
        downloadUrl = url;
        LogUtil.e("setOnLongClickListener", "onSaveImage downloadUrl " + downloadUrl);
        openOptionsMenu();
    }
}
