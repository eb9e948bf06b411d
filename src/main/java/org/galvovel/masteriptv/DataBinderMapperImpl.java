/*
 * Connects Android data binding layout resource ids and layout root tags to generated binding
 * classes for two layouts, a file row and a picker dialog. A resource id is first translated to a
 * small local id through LAYOUT_IDS, and the view's tag must then match the expected
 * "layout/..._0" string before a binding is built. Tags resolve back to resource ids through
 * LayoutTags, and variable ids resolve to names through VariableNames.
 */
package org.galvovel.masteriptv;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galvovel.masteriptv.databinding.PickerDialogBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 in
   * getDataBinder means the layout is not one of these.
   */
  private static final int FILE_ROW_LAYOUT_ID = 1;

  private static final int PICKER_DIALOG_LAYOUT_ID = 2;

  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(2);

  static {
    LAYOUT_IDS.put(org.galvovel.masteriptv.R.layout.file_row, FILE_ROW_LAYOUT_ID);
    LAYOUT_IDS.put(org.galvovel.masteriptv.R.layout.picker_dialog, PICKER_DIALOG_LAYOUT_ID);
  }

  private static class VariableNames {
    static final SparseArray<String> variableNames = new SparseArray<String>(11);

    static {
      // Id 0 is "_all"; convertBrIdToString returns null for an unlisted id such as 10.
      variableNames.put(0, "_all");
      variableNames.put(1, "rowViewModel");
      variableNames.put(2, "file");
      variableNames.put(3, "adapter");
      variableNames.put(4, "parentDirectory");
      variableNames.put(5, "viewModel");
      variableNames.put(6, "currentFile");
      variableNames.put(7, "position");
      variableNames.put(8, "fileIconResource");
      variableNames.put(9, "fileList");
    }
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = LayoutTags.layoutIdByTag.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unregistered layoutId yields 0 here, so the switch is skipped and null is returned.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // For example, a file_row view tagged "layout/file_row_0" builds FileRowBinding; any other
      // tag throws.
      switch(localizedLayoutId) {
        case  FILE_ROW_LAYOUT_ID: {
          if("layout/file_row_0".equals(tag)) {
            return new org.galvovel.masteriptv.databinding.FileRowBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for file_row is invalid. Received: " + tag);
        }
        case  PICKER_DIALOG_LAYOUT_ID: {
          if("layout/picker_dialog_0".equals(tag)) {
            return new PickerDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for picker_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup; only the first view's tag is checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return VariableNames.variableNames.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class LayoutTags {
    /**
     * Unknown tags return null here, which getLayoutId turns into 0.
     */
    static final HashMap<String, Integer> layoutIdByTag = new HashMap<String, Integer>(2);

    static {
      layoutIdByTag.put("layout/file_row_0", org.galvovel.masteriptv.R.layout.file_row);
      layoutIdByTag.put("layout/picker_dialog_0", org.galvovel.masteriptv.R.layout.picker_dialog);
    }
  }
}
