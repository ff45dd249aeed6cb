/*
 * Holds fixed arrays of integer attribute ids as public static constants, grouped by name, with no
 * methods or state; the frame and image groups both list 16843173.
 */
package app.attrs;

public abstract class StyleableIds {

  public static final int[] frameAttrs = {16843173, 16843551, 16844359, 2130903084, 2130903640};

  public static final int[] buttonAttrs = {
    2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548
  };

  public static final int[] textAttrs = {
    16844082, 16844083, 16844095, 16844143, 16844144, 2130903540, 2130903549, 2130903550,
    2130903551, 2130904191
  };

  public static final int[] viewAttrs = {
    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
    16844048, 16844049, 16844050, 16844051
  };

  public static final int[] imageAttrs = {16843173, 16844052};
}
