// Stand-in for ando pickerview's IPickerViewData (ando.widget.wheelview).
package ando.widget.wheelview;

/** An item that gives the text the options picker shows for it. */
public interface IPickerViewData {
    String getPickerViewText();
}
