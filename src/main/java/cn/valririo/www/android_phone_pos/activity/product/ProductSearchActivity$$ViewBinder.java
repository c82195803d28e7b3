/*
 * Butter Knife binder for ProductSearchActivity. bind looks up ten required views by id and casts
 * each into its matching target field. It attaches a debounced click listener to four of them, and
 * each listener forwards to target.onClick. unbind nulls the same ten fields. It runs through
 * ButterKnife.bind(this), which the activity calls after setContentView so that every id can be
 * found in the inflated layout.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

// Generated code from Butter Knife. Do not modify!
public class ProductSearchActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with its description string when the id is absent, so a
   * layout without one of these ids cannot be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
    // dispatched. All four listeners share the single target.onClick, which switches on the view
    // id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'");
    target.mainCarIv = finder.castView(view, R.id.main_car_iv, "field 'mainCarIv'");
    view = finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    target.amountSymbolTv = finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
    target.shoppingCardLl = finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onClick'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl' and method 'onClick'");
    target.systemKeyboardLl = finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
  }

  /**
   * Clears only the fields; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.titleBar = null;
    target.keywordEt = null;
    target.clearIv = null;
    target.listView = null;
    target.mainCarIv = null;
    target.amountSymbolTv = null;
    target.amountTv = null;
    target.shoppingCardLl = null;
    target.rightIv = null;
    target.systemKeyboardLl = null;
  }
}
