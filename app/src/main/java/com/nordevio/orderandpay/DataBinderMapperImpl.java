/*
 * Maps the module's data-binding layouts to their generated binding classes, and maps root-view
 * tags back to layout ids. The static block gives each of thirteen layout resources a local index
 * from 1 to 13 in layoutIds. getDataBinder turns a layout id into that index, checks the root
 * view's tag against the expected "layout/<name>_0" string, and builds the matching binding.
 * getLayoutId goes the other way, through TAGS indexed by local index minus one, so TAGS order
 * must follow the indices in the static block. The View[] overload builds bindings for indices 7,
 * 9 and 10, and collectDependencies adds the base adapters mapper for the framework to consult as
 * well.
 */
package com.nordevio.orderandpay;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import com.nordevio.orderandpay.databinding.FragmentTestAndTraceBindingImpl;
import com.nordevio.orderandpay.databinding.FragmentForgottenPasswordBindingImpl;
import com.nordevio.orderandpay.databinding.ReusableFormButtonBindingImpl;
import com.nordevio.orderandpay.databinding.ReusableFormCheckboxBindingImpl;
import com.nordevio.orderandpay.databinding.ReusableFormDescriptionTextBindingImpl;
import com.nordevio.orderandpay.databinding.ReusableFormValidationTextBindingImpl;
import com.nordevio.orderandpay.databinding.FeatureBannersViewBindingImpl;
import com.nordevio.orderandpay.databinding.PartialInputFieldBindingImpl;
import com.nordevio.orderandpay.databinding.ReusableHeaderLayoutBindingImpl;
import com.nordevio.orderandpay.databinding.FragmentAccountUpdateBindingImpl;
import com.nordevio.orderandpay.databinding.ItemFormOptionBindingImpl;
import com.nordevio.orderandpay.databinding.PartialNoMenusBindingImpl;
import com.nordevio.orderandpay.databinding.FragmentResetPasswordBindingImpl;
import app.common.text.helpers.StringHelper;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are R.layout ids and values are local indices 1 to 13. SparseIntArray.get returns 0 for
     * a key it lacks, so a value of 0 means the layout is not handled here.
     */
    public static final SparseIntArray layoutIds;
    // The root tags, by the indices of layoutIds less one.
    private static final String[] TAGS = {"layout/feature_banners_view_0", "layout/fragment_account_update_0",
            "layout/fragment_forgotten_password_0", "layout/fragment_reset_password_0", "layout/fragment_test_and_trace_0",
            "layout/item_form_option_0", "layout/partial_input_field_0", "layout/partial_no_menus_0",
            "layout/reusable_form_button_0", "layout/reusable_form_checkbox_0", "layout/reusable_form_description_text_0",
            "layout/reusable_form_validation_text_0", "layout/reusable_header_layout_0"};

    static {
        // The capacity equals the thirteen puts below. SparseIntArray keeps keys sorted by layout
        // id, so iteration order may differ from put order; lookups rely only on the stored
        // values.
        SparseIntArray sparseIntArray = new SparseIntArray(13);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.feature_banners_view, 1);
        sparseIntArray.put(R.layout.fragment_account_update, 2);
        sparseIntArray.put(R.layout.fragment_forgotten_password, 3);
        sparseIntArray.put(R.layout.fragment_reset_password, 4);
        sparseIntArray.put(R.layout.fragment_test_and_trace, 5);
        sparseIntArray.put(R.layout.item_form_option, 6);
        sparseIntArray.put(R.layout.partial_input_field, 7);
        sparseIntArray.put(R.layout.partial_no_menus, 8);
        sparseIntArray.put(R.layout.reusable_form_button, 9);
        sparseIntArray.put(R.layout.reusable_form_checkbox, 10);
        sparseIntArray.put(R.layout.reusable_form_description_text, 11);
        sparseIntArray.put(R.layout.reusable_form_validation_text, 12);
        sparseIntArray.put(R.layout.reusable_header_layout, 13);
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        // The root tag "layout/<name>_0" that getDataBinder checks names the layout; 0 for any other tag.
        for (int i = 0; tag != null && i < layoutIds.size(); i++) {
            // For example, an entry whose value is 5 reads TAGS[4],
            // "layout/fragment_test_and_trace_0", and on a match returns
            // R.layout.fragment_test_and_trace. A value added without a matching TAGS entry would
            // overrun the array.
            if (tag.equals(TAGS[layoutIds.valueAt(i) - 1])) {
                return layoutIds.keyAt(i);
            }
        }
        // Reached for a null tag, which skips the loop, and for any tag not in TAGS.
        return 0;
    }

    /**
     * Any localId other than BR._all gives null.
     */
    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // The layouts declare no variables, so BR holds only _all.
        return localId == BR._all ? "_all" : null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // The list holds exactly one mapper, the library's base adapters mapper, sized to fit it.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id not registered here gives 0, so the else branch returns null for layouts
        // this mapper does not own.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A registered layout whose root has no tag fails hard instead of returning null,
            // because the tag is the only check that the view came from that layout.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1:
                    // The literal is on the left because the tag is an Object; a tag that is not
                    // an equal String, including one of another type, falls through to the
                    // exception, whose message carries the received tag.
                    if ("layout/feature_banners_view_0".equals(tag)) {
                        return new FeatureBannersViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for feature_banners_view is invalid. Received: ", tag));
                case 2:
                    if ("layout/fragment_account_update_0".equals(tag)) {
                        return new FragmentAccountUpdateBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for fragment_account_update is invalid. Received: ", tag));
                case 3:
                    if ("layout/fragment_forgotten_password_0".equals(tag)) {
                        return new FragmentForgottenPasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for fragment_forgotten_password is invalid. Received: ", tag));
                case 4:
                    if ("layout/fragment_reset_password_0".equals(tag)) {
                        return new FragmentResetPasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for fragment_reset_password is invalid. Received: ", tag));
                case 5:
                    if ("layout/fragment_test_and_trace_0".equals(tag)) {
                        return new FragmentTestAndTraceBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for fragment_test_and_trace is invalid. Received: ", tag));
                case 6:
                    if ("layout/item_form_option_0".equals(tag)) {
                        return new ItemFormOptionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for item_form_option is invalid. Received: ", tag));
                case 7:
                    if ("layout/partial_input_field_0".equals(tag)) {
                        // Cases 7, 9 and 10 wrap the single view in a one-element array, since
                        // these bindings take View[]; the array overload below builds the same
                        // classes from a caller's array.
                        return new PartialInputFieldBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for partial_input_field is invalid. Received: ", tag));
                case 8:
                    if ("layout/partial_no_menus_0".equals(tag)) {
                        return new PartialNoMenusBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for partial_no_menus is invalid. Received: ", tag));
                case 9:
                    if ("layout/reusable_form_button_0".equals(tag)) {
                        return new ReusableFormButtonBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for reusable_form_button is invalid. Received: ", tag));
                case 10:
                    if ("layout/reusable_form_checkbox_0".equals(tag)) {
                        return new ReusableFormCheckboxBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for reusable_form_checkbox is invalid. Received: ", tag));
                case 11:
                    if ("layout/reusable_form_description_text_0".equals(tag)) {
                        return new ReusableFormDescriptionTextBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for reusable_form_description_text is invalid. Received: ", tag));
                case 12:
                    if ("layout/reusable_form_validation_text_0".equals(tag)) {
                        return new ReusableFormValidationTextBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for reusable_form_validation_text is invalid. Received: ", tag));
                case 13:
                    if ("layout/reusable_header_layout_0".equals(tag)) {
                        return new ReusableHeaderLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(StringHelper.concat("The tag for reusable_header_layout is invalid. Received: ", tag));
                // Every value in layoutIds has a case, so this is reached only if a value is added
                // without one.
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below is always
        // present.
        if (views != null) {
            if (views.length == 0) {
                return null;
            }
            int localizedLayoutId = layoutIds.get(layoutId);
            if (localizedLayoutId <= 0) {
                return null;
            }
            // Only the first view's tag is checked; the other roots go to the binding unchecked.
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // For example, layoutId R.layout.partial_input_field maps to 7, and with the first tag
            // "layout/partial_input_field_0" every view in the array goes to the binding.
            if (localizedLayoutId == 7) {
                if ("layout/partial_input_field_0".equals(tag)) {
                    return new PartialInputFieldBindingImpl(component, views);
                }
                throw new IllegalArgumentException(StringHelper.concat("The tag for partial_input_field is invalid. Received: ", tag));
            } else if (localizedLayoutId == 9) {
                if ("layout/reusable_form_button_0".equals(tag)) {
                    return new ReusableFormButtonBindingImpl(component, views);
                }
                throw new IllegalArgumentException(StringHelper.concat("The tag for reusable_form_button is invalid. Received: ", tag));
            } else if (localizedLayoutId != 10) {
                return null;
            } else {
                if ("layout/reusable_form_checkbox_0".equals(tag)) {
                    return new ReusableFormCheckboxBindingImpl(component, views);
                }
                throw new IllegalArgumentException(StringHelper.concat("The tag for reusable_form_checkbox is invalid. Received: ", tag));
            }
        } else {
            // A null array returns null rather than throwing, unlike a missing tag.
            return null;
        }
    }
}
