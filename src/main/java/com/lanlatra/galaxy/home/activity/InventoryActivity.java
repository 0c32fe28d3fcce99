/*
 * Edits one budget entry, either as a planned budget or as an actual purchase, and saves it
 * through BudgetItem. onCreate binds the messenger service, wires every input to this activity as
 * its listener, fills the category grid, then calls loadBudget to restore an existing entry named
 * by the intent. Every text edit runs updateTotal, which cleans the name, validates and clamps
 * price and quantity, and redraws the totals. The two checkboxes stay mutually exclusive through
 * onCheckedChanged, and their state decides which field set (plain or "original") the save button
 * writes. onDestroy unbinds with the same connection, tag and type list used to bind.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.MyGridView;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.bean.BudgetTab;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InventoryActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Passed both to MessengerServiceConnection and to doUnbindService, so binding and unbinding
     * use the same tag.
     */
    private static final String TAG_NAME = InventoryActivity.class.getCanonicalName();

    /**
     * The message types handed to the service connection at bind time and again at unbind time.
     */
    private static final int[] messageTypes = {
            105
    };

    private static final class MessageHandler extends Handler {

        /**
         * A weak reference, so a message still queued after the activity is gone does not keep it
         * in memory.
         */
        private final WeakReference<InventoryActivity> activityRef;

        public MessageHandler(InventoryActivity activity){
            activityRef = new WeakReference<InventoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // get() returns null once the activity has been collected, and the guard below then
            // drops the message.
            InventoryActivity activity = activityRef.get();
            if(activity != null) {
                msg.getData();

                switch(msg.what) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created with the field initializers, so the same connection object reaches doBindService in
     * onCreate and doUnbindService in onDestroy.
     */
    private ServiceConnection connection = new MessengerServiceConnection(TAG_NAME, messageTypes);

    private MessageHandler messageHandler;
    private BudgetItem budget;
    /**
     * -1 means a new entry. loadBudget sets it from the intent, and the save button branches on it
     * to create a new item or reload and update the stored one.
     */
    private int budgetId = -1;

    private EditText nameInput;

    private String[] budgetItemTypes;
    /**
     * 单价
     */
    private EditText priceInput;
    /**
     * 数量
     */
    private EditText quantityInput;

    private ImageView addButton;
    private ImageView lessButton;

    /**
     * Kept mutually exclusive by onCheckedChanged. Checked budgetCheck saves the plain price, num
     * and budget fields with isBuy 0, and checked realCostCheck saves the original* fields and
     * cost with isBuy 1.
     */
    private CheckBox budgetCheck;
    private CheckBox realCostCheck;

    private RelativeLayout categoryLayout;
    private TextView categoryText;
    private MyGridView categoryGrid;
    private CategoryAdapter categoryAdapter;
    private EditText brandInput;
    private EditText modelInput;
    private EditText normInput;
    private EditText remarkInput;

    /**
     * originalText shows the entry as it was loaded, and modifyText shows the current edit as
     * updateTotal rebuilds it.
     */
    private TextView originalText;
    private TextView modifyText;
    /**
     * 修改完成后最终的价格，这个价格是 单价*数量后的总计价格
     */
    private TextView totalText;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_layout);

        // The handler is created first so that the inherited mMessenger already wraps it when
        // doBindService runs.
        messageHandler = new MessageHandler(this);
        mMessenger = new Messenger(messageHandler);

        doBindService(connection);

        initHeaderLayout("", getString(R.string.inventory_title), "");
        budgetItemTypes = getResources().getStringArray(R.array.budget_item_type);

        nameInput = (EditText) findViewById(R.id.inventory_name);
        priceInput = (EditText) findViewById(R.id.inventory_unit_price);
        quantityInput = (EditText) findViewById(R.id.inventory_number);

        brandInput = (EditText) findViewById(R.id.inventory_brand);
        modelInput = (EditText) findViewById(R.id.inventory_model);
        normInput = (EditText) findViewById(R.id.inventory_norm);
        remarkInput = (EditText) findViewById(R.id.inventory_remark);

        addButton = (ImageView) findViewById(R.id.budget_add);
        lessButton = (ImageView) findViewById(R.id.budget_less);
        addButton.setOnClickListener(this);
        lessButton.setOnClickListener(this);

        budgetCheck = (CheckBox)findViewById(R.id.budget_bugeting);
        realCostCheck = (CheckBox)findViewById(R.id.budget_real_cost);
        // Both checkbox listeners are set before loadBudget, so the setChecked calls there already
        // run onCheckedChanged.
        realCostCheck.setOnCheckedChangeListener(this);
        budgetCheck.setOnCheckedChangeListener(this);

        categoryLayout = (RelativeLayout) findViewById(R.id.inventory_category_layout);
        categoryText = (TextView) findViewById(R.id.inventory_category);
        categoryGrid = (MyGridView) findViewById(R.id.inventory_category_grid);
        categoryAdapter = new CategoryAdapter(this);
        categoryLayout.setOnClickListener(this);
        categoryGrid.setOnItemClickListener(this);

        // Each loaded marker is cast to BudgetTab. A null or empty result leaves the list empty,
        // and the grid then shows no categories.
        ArrayList<BudgetTab> list = new ArrayList<BudgetTab>();
        ArrayList<BaseMarker> tabs = BudgetTab.loadAllTabs(InventoryActivity.this);

        if(tabs != null && !tabs.isEmpty()) {
            for(BaseMarker marker : tabs) {
                BudgetTab tab = (BudgetTab) marker;
                LogUtil.debug("yi", "BudgetTabBean >> title : " +tab.title);
                list.add(tab);
            }
        }
        categoryAdapter.setCategories(list);
        categoryGrid.setAdapter(categoryAdapter);
        originalText = (TextView) findViewById(R.id.inventory_info_original);
        modifyText = (TextView) findViewById(R.id.inventory_info_modify);
        totalText = (TextView) findViewById(R.id.inventory_info_total);
        saveButton = (Button) findViewById(R.id.inventory_info_save_btn);
        saveButton.setOnClickListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(InventoryActivity.this,
                android.R.layout.simple_spinner_item, budgetItemTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // All seven text fields share this watcher, so editing any of them enables saving and
        // recomputes the total, not only the price or quantity.
        nameInput.addTextChangedListener(this);
        priceInput.addTextChangedListener(this);
        quantityInput.addTextChangedListener(this);

        brandInput.addTextChangedListener(this);
        modelInput.addTextChangedListener(this);
        normInput.addTextChangedListener(this);
        remarkInput.addTextChangedListener(this);

        // Runs after the text watchers are attached, so the setText calls in the fill methods also
        // trigger updateTotal and the totals appear at once.
        loadBudget();

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    priceInput.setSelection(priceInput.length());
                }
            }
        });
        // Sets the initial button states from the restored quantity. Empty or at most 1 disables
        // minus, and 10000 or more disables plus. For example, a stored num of 1 leaves only plus
        // usable.
        String number = quantityInput.getText().toString();
        if (!TextUtils.isEmpty(number)) {
            if (Integer.valueOf(number) <= 1) {

                lessButton.setEnabled(false);

            } else if (Integer.valueOf(number) >= 10000) {

                addButton.setEnabled(false);
            }
        } else {
            lessButton.setEnabled(false);
        }

    }

    @Override
    public void onResume() {
        // The analytics page start here is paired with the page end in onPause under the same page
        // name.
        MobclickAgent.onPageStart("QingDanXiangQing");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("QingDanXiangQing");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinds with the same connection, tag and message types that onCreate used to bind.
        doUnbindService(connection, TAG_NAME, messageTypes);
        super.onDestroy();
    }

    /**
     * 加载预算，如果是通过点击列表 item 进入的，则需要将原来预算录入的内容加载进来
     */
    private void loadBudget() {
        // The "budget_ID" extra names an existing entry. When it is absent, the default -1 keeps
        // the screen in create mode.
        budgetId = getIntent().getIntExtra("budget_ID", -1);
        // When "budget_type" is absent it defaults to 1000, which selects budget mode. Any other
        // value selects real-cost mode.
        if(getIntent().getIntExtra("budget_type", 1000)== 1000 ){  //刚进入有默认值
            budgetCheck.setChecked(true);
            realCostCheck.setChecked(false);
        }else{
            budgetCheck.setChecked(false);
            realCostCheck.setChecked(true);

        }

        // For an existing entry, its stored isBuy overrides the mode chosen from the intent: 0
        // fills and checks the budget fields, and any other value fills and checks the real-cost
        // fields.
        if(budgetId != -1) {
            budget = BudgetItem.loadItem(this, budgetId);

            if(budget != null) {
                if(budget.isBuy == 0){
                    fillBudgetFields();
                    budgetCheck.setChecked(true);
                    realCostCheck.setChecked(false);
                }else{
                    fillRealCostFields();
                    budgetCheck.setChecked(false);
                    realCostCheck.setChecked(true);
                }

                // The summary always uses the planned title, price and num, even for a real-cost
                // entry. Its shape is title、￥price×num, for example a price of 1200 and a num of 2
                // ends in "￥1200×2".
                StringBuffer buffer = new StringBuffer();
                buffer.append(budget.title)
                        .append("、").append("￥").append(BudgetUtils.formatFloatToString(budget.price))
                        .append("×").append(budget.num);
                String string = getResources().getString(R.string.inventory_original, buffer.toString());
                originalText.setText(string);
            }
        }

    }


    /**
     * Copies the planned fields into the inputs. Price and quantity are written only when above 0,
     * and the name only when non-empty, so otherwise those inputs keep their previous text,
     * possibly from the other mode.
     */
    private void fillBudgetFields(){

        if(budget != null){
            remarkInput.setText(budget.remark);
            brandInput.setText(TextUtils.isEmpty(budget.brand)?"":String.valueOf(budget.brand));
            modelInput.setText((TextUtils.isEmpty(budget.model))? "" :budget.model);
            normInput.setText((TextUtils.isEmpty(budget.norm))? "" :budget.norm);

            categoryText.setText(BudgetTab.findTabTitleById(this, budget.tabId));
            categoryText.setText(BudgetTab.findTabTitleById(this, budget.tabId));

            if(budget.price > 0) {
            	priceInput.setText(BudgetUtils.formatFloatToString(budget.price));
            }
            if(budget.num > 0) {
                quantityInput.setText(String.valueOf(budget.num));
            }
            if(!TextUtils.isEmpty(budget.title)) {
                nameInput.setText(budget.title);
            }
        }

    }


    /**
     * Copies the "original" fields into the inputs, but the name still comes from the shared
     * title. A quantity of 0 or less leaves the quantity input unchanged.
     */
    private void fillRealCostFields(){
        if(budget != null){
            remarkInput.setText(budget.originalRemark);
            brandInput.setText(TextUtils.isEmpty(budget.originalBrand)?"":String.valueOf(budget.originalBrand));
            modelInput.setText((TextUtils.isEmpty(budget.originalModel))? "" :budget.originalModel);
            // A stored 0 shows "1". A positive price is first written raw here and then replaced
            // below with the BudgetUtils format, so only a negative value keeps the raw
            // String.valueOf text.
            priceInput.setText(budget.originalPrice == 0 ? "1" :  String.valueOf(budget.originalPrice));   //实际单价为 0 时按需求显示 1
            normInput.setText((TextUtils.isEmpty(budget.originalNorm))? "" :budget.originalNorm);
            categoryText.setText(BudgetTab.findTabTitleById(this, budget.tabId));
            categoryText.setText(BudgetTab.findTabTitleById(this, budget.tabId));

            if(budget.originalNum > 0) {
                quantityInput.setText(String.valueOf(budget.originalNum));
            }
            if(budget.originalPrice > 0) {
                priceInput.setText(BudgetUtils.formatFloatToString(budget.originalPrice));
            }
            if(!TextUtils.isEmpty(budget.title)) {
                nameInput.setText(budget.title);
            }
        }

    }
    @Override
    public void onClick(View v) {
        if(v != null) {
            switch(v.getId()) {
                // Plus raises the quantity by one, up to 10000. clampQuantity also refreshes the
                // button states, so "9999" becomes "10000" and plus is disabled. An empty field
                // becomes "1". Each setText goes through the watcher and updates the total.
                case R.id.budget_add:

                    String number = quantityInput.getText().toString();
                    if (!TextUtils.isEmpty(number)) {
                        String temp = String.valueOf((Integer.valueOf(number) + 1));
                        if (Integer.valueOf(temp) <= 10000) {
                            temp = clampQuantity(temp);
                            if (!number.equals(temp)) {
                                quantityInput.setText(temp);
                                quantityInput.setSelection(quantityInput.length());
                            }
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    break;
                // Minus lowers the quantity only while the result stays at least 1. For example,
                // "2" becomes "1", and clampQuantity then disables minus. An empty field is left
                // alone.
                case R.id.budget_less:
                    number = quantityInput.getText().toString();
                    if (!TextUtils.isEmpty(number)) {
                        String temp = String.valueOf((Integer.valueOf(number) - 1));
                        if (Integer.valueOf(temp) >= 1) {
                            temp = clampQuantity(temp);
                            if (!number.equals(temp)) {
                                quantityInput.setText(temp);
                                quantityInput.setSelection(quantityInput.length());
                            }
                        }
                    }
                    break;
                case R.id.inventory_info_save_btn:
                    String title = nameInput.getText().toString();
                    String price = priceInput.getText().toString();
                    String num = quantityInput.getText().toString();
                    String category = categoryText.getText().toString();
                    String brand = brandInput.getText().toString();

                    String model = modelInput.getText().toString();
                    String norm = normInput.getText().toString();
                    String remark = remarkInput.getText().toString();
                    // The category is stored by id, looked up from the title currently shown, so
                    // tab titles act as the key between the grid and the saved entry.
                    int id = BudgetTab.findTabIdByTitle(this, category);

                    // An empty name, price or quantity shows a prompt and returns before anything
                    // is saved or sent.
                    if(TextUtils.isEmpty(title)) {
                        ToastUtil.showToast(this, getResources().getString(R.string.prompt_title));
                        return;
                    }
                    if(TextUtils.isEmpty(price)) {
                        ToastUtil.showToast(this, getResources().getString(R.string.prompt_price));
                        return;
                    }
                    if(TextUtils.isEmpty(num)) {
                        ToastUtil.showToast(this, getResources().getString(R.string.prompt_number));
                        return;
                    }

                    if(budgetId == -1) {

                        BudgetItem item = new BudgetItem();
                        item.title = title;
                        item.tabId = id;
                        item.remark = remark;
                        // A new entry gets one more than the largest stored id.
                        item.itemId = BudgetItem.queryMaxId(this) + 1;
                        if(budgetCheck.isChecked()){
                            item.price = TextUtils.isEmpty(price) ? 0 :  Float.valueOf(price);
                            item.num = TextUtils.isEmpty(num) ? 0 :Integer.valueOf(num);
                            item.brand = brand;
                            item.model = model;
                            // The planned total is the unit price times the quantity, for example
                            // 12.5 × 4 = 50.0.
                            item.budget = item.price * item.num;   //预算总计
                            item.norm = norm;
                            item.isBuy=0;
                            item.saveItem(this);
                        }else if (realCostCheck.isChecked()){
                            item.originalNum = TextUtils.isEmpty(num) ? 0 : Integer.valueOf(num);
                            item.originalBrand = brand;
                            item.originalModel = model;
                            item.originalNorm = norm;
                            item.originalPrice = TextUtils.isEmpty(price) ? 0: Float.valueOf(price);
                            item.cost = item.originalPrice  * item.originalNum;   //实际花费总计
                            item.isBuy=1;
                            item.saveItem(this);
                        }


                    } else {
                        // Reloads the stored entry instead of reusing the one from loadBudget. The
                        // field set of the mode not being saved keeps its stored values, and
                        // itemId is not touched.
                        BudgetItem item = BudgetItem.loadItem(this, budgetId);
                        item.title = title;
                        item.remark = remark;
                        item.tabId = id;
                        if(budgetCheck.isChecked()){
                            item.price = TextUtils.isEmpty(price) ? 0 :  Float.valueOf(price);
                            item.num = TextUtils.isEmpty(num) ? 0 :Integer.valueOf(num);
                            item.brand = brand;
                            item.model = model;
                            item.budget = item.price * item.num;   //预算总计
                            item.norm = norm;
                            item.isBuy=0;
                            item.saveItem(this);
                        }else if (realCostCheck.isChecked()){
                            item.originalModel = model;
                            item.originalNorm = norm;
                            item.originalPrice = TextUtils.isEmpty(price) ? 0: Float.valueOf(price);
                            item.originalBrand = brand;
                            item.originalNum = TextUtils.isEmpty(num) ? 0 : Integer.valueOf(num);
                            // The actual total is the original unit price times the original
                            // quantity.
                            item.cost = item.originalPrice  * item.originalNum;   //实际花费总计

                            item.isBuy=1;
                            item.saveItem(this);
                        }
                    }

                    // Sent after the save branches and before the success prompt and finish().
                    sendMessage(412, null);
                    ToastUtil.showToast(this, getResources().getString(R.string.prompt_save_success));
                    finish();
                    break;
                // Toggles the category grid between VISIBLE and GONE, and swaps the arrow icon to
                // match. A grid in any other visibility state is left unchanged.
                case R.id.inventory_category_layout:
                    if(categoryGrid.getVisibility() == View.VISIBLE) {
                        categoryGrid.setVisibility(View.GONE);
                        categoryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    } else if(categoryGrid.getVisibility() == View.GONE) {
                        categoryGrid.setVisibility(View.VISIBLE);
                        categoryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                    }
                    break;
                case R.id.inventory_unit_price:  // 单价
                    priceInput.setSelection(priceInput.length());
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Runs for every watched field, and pins the price cursor to the end before each edit.
        priceInput.setSelection(priceInput.length());

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // before counts removed characters and count counts inserted ones, so any real insertion
        // or deletion enables save and recomputes the total.
        if (before >= 1 || count >= 1) {

            saveButton.setEnabled(true);
            updateTotal();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {


    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView!=null){
            switch (buttonView.getId()){
                case R.id.budget_bugeting:
                    // Setting the other box to the opposite state fires its callback once. That
                    // callback tries to set this box to the state it already has, which fires
                    // nothing, so the chain stops. For example, unchecking budget checks real cost
                    // and fills the real-cost fields.
                    realCostCheck.setChecked(isChecked ? false : true);
                    if(isChecked){
                        fillBudgetFields();
                    }
                    break;
                case R.id.budget_real_cost:
                    budgetCheck.setChecked(isChecked ? false : true);
                    if(isChecked){
                        fillRealCostFields();
                    }
                    break;
            }
        }
    }

    /**
     * The quantity and unit price each count as 1 when empty or below 1, so the total is never
     * computed from zero.
     */
    private void updateTotal() {
        float unitPrice = 1.0F;
        String temp = nameInput.getText().toString();
        String brand = brandInput.getText().toString();
        String model = modelInput.getText().toString();
        String price = priceInput.getText().toString();
        String quantity = quantityInput.getText().toString();

        // The name is rewritten only when stripping changed it. This write re-enters the watcher,
        // but the second pass finds nothing to strip, so the recursion ends.
        String title = stripInvalidChars(temp);
        if (!title.equals(temp)) {
            nameInput.setText(title);
        }
        nameInput.setSelection(nameInput.length());
        // The price passes as digits with at most one decimal point, such as "12.5", which the save
        // path reads as a float. Anything else shows a toast and stops here, so the total keeps its
        // last value. An empty field passes this check.
        if (price.matches("(\\d+\\.?\\d*|\\.\\d+)?") == false) {
            ToastUtil.showToast(this, "单价 数据格式不正确");
            return;
        } else if (TextUtils.isDigitsOnly(quantity) == false) {
            ToastUtil.showToast(this, "数量 数据格式不正确");
            return;
        }

        // Each clamp writes back only when the value changed, which keeps the re-entrant watcher
        // calls finite.
        String temp2 = clampPrice(price);
        if (!temp2.equals(price)) {
            priceInput.setText(temp2);
            price = temp2;
        }
        priceInput.setSelection(priceInput.length());
        String temp3 = clampQuantity(quantity);
        if (!temp3.equals(quantity)) {
            quantityInput.setText(temp3);
            quantityInput.setSelection(quantityInput.length());
            quantity = temp3;
        }
        // 数量和单价为空或小于 1 时按 1 计算
        int count = !TextUtils.isEmpty(quantity)
                ? (Integer.valueOf(quantity) < 1 ? 1 : Integer.valueOf(quantity)) : 1;
        if (!TextUtils.isEmpty(price) && !(Float.valueOf(price) < 1.0F)) {
            unitPrice = Float.valueOf(price);
        }
        // The modified line shows the cleaned name, the formatted price and the quantity text as
        // entered, not the count of 1 that an empty quantity is totalled as.
        if (!TextUtils.isEmpty(price)) {
            String temp4 = getResources().getString(R.string.inventory_modify, title,
                    BudgetUtils.formatFloatToString(Float.valueOf(price)), quantity);
            modifyText.setText(temp4);
        }
        // For example, a price of "12.5" and a quantity of "4" give 50.0. An empty quantity gives
        // 12.5 × 1.
        float perTotal = count * unitPrice;
        temp = getResources().getString(R.string.inventory_total,
                BudgetUtils.formatFloatToString(Float.valueOf(perTotal)));
        // The spans run from the first ':' to the end, so the label stays as styled and the amount
        // after it is drawn large and black. The total string resource must contain ':'.
        int position = temp.indexOf(":");
        SpannableStringBuilder builder = new SpannableStringBuilder(temp);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(
                getResources().getDimensionPixelOffset(R.dimen.text_size_large));
        builder.setSpan(sizeSpan, position, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.black));
        builder.setSpan(colorSpan, position, temp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        totalText.setText(builder);
    }

    /**
     * Shows the picked tab's title, which the save button later maps back to a tab id, then
     * collapses the grid and resets its arrow.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
        BudgetTab category = adapter.getCategory(position);
        categoryText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.arrow_down, 0);
        categoryText.setText(category.title);
        categoryGrid.setVisibility(View.GONE);

    }

    private String stripInvalidChars(String name) {
        // Inside the character class, the escaped colon matches only ':'. The characters removed
        // are / : * ? < > | " plus newline and tab, so "a/b:c" becomes "abc".
        String illegal = "[/\\:*?<>|\"\n\t]";
        Pattern pattern = Pattern.compile(illegal);
        Matcher matcher = pattern.matcher(name);
        String str = matcher.replaceAll("");

        return str;
    }


    /**
     * Cuts the price to 6 characters. A value above 500000 is then cut to 5 characters, and a
     * value below 1 becomes "1". For example, "1234567" becomes "123456", "900000" becomes
     * "90000", and "0.5" becomes "1". Empty text is returned unchanged.
     */
    private String clampPrice(String price) {
        String newPrice = price;
        if (!TextUtils.isEmpty(newPrice)) {

            if (newPrice.length() > 6) {
                newPrice = newPrice.substring(0, 6);
            }
            float temp = Float.parseFloat(newPrice);
            if (temp > 500000) {
                newPrice = newPrice.substring(0, 5);
            } else if (temp < 1) {
                newPrice = String.valueOf(1);
            }
        }
        return newPrice;
    }

    /**
     * Applies only to non-empty digit strings. Anything else is returned unchanged, and the
     * buttons are not touched.
     */
    private String clampQuantity(String quantity) {
        String newQuantity = quantity;
        if (!TextUtils.isEmpty(newQuantity)) {
            if (TextUtils.isDigitsOnly(newQuantity)) {
                // Button states are set from the value before truncation. 2 to 9999 enables both,
                // 10000 or more (or more than 5 digits) disables plus, and 1 or less disables
                // minus. The length test comes first, so a very long string is never parsed here.
                if (newQuantity.length() <= 5 && Integer.valueOf(newQuantity) > 1 && Integer.valueOf(newQuantity) < 10000) {
                    addButton.setEnabled(true);
                    lessButton.setEnabled(true);
                } else if (newQuantity.length() > 5 || Integer.valueOf(newQuantity) >= 10000) {
                    addButton.setEnabled(false);
                } else if (Integer.valueOf(newQuantity) <= 1) {
                    lessButton.setEnabled(false);
                }
                // Cuts the quantity to 5 digits, then cuts a value above 10000 to 4 digits and
                // raises 0 to "1". For example, "12345" becomes "1234", "10000" stays, and "0"
                // becomes "1".
                if (newQuantity.length() > 5) {
                    newQuantity = newQuantity.substring(0, 5);
                }

                int temp = Integer.parseInt(newQuantity);
                if (temp > 10000) {
                    newQuantity = newQuantity.substring(0, 4);
                } else if (temp < 1) {
                    newQuantity = String.valueOf(1);
                }
            }
        }
        return newQuantity;
    }


    /**
     * Backs the category grid with the list given to setCategories. Before that call, or with a
     * null list, getCount is 0. getItemId returns the position itself.
     */
    private class CategoryAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<BudgetTab> categories;

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        public void setCategories(ArrayList<BudgetTab> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        public BudgetTab getCategory(int position) {
            return categories != null ? categories.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder when one is given. Otherwise it inflates the
         * item layout, whose root must be a TextView because it is cast directly into the holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.adapter_budget_grid_item, null);
                holder.label = (TextView) view;

                view.setTag(holder);

            } else {

                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            BudgetTab category = this.getCategory(position);
            holder.label.setText(category.title);

            return view;
        }

    }

    /**
     * Caches the label of a grid cell in the view's tag, so recycled cells skip the cast.
     */
    private class ViewHolder {
        public TextView label;
    }


}
