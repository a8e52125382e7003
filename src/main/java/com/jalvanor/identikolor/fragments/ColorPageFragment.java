/*
 * Shows one Color as a page. Its default color fills two swatch views, its stored image bytes are
 * decoded into a bitmap, and its code, user description and selected product name fill text views.
 * onCreate pulls the Color from the ARG argument, onCreateView only looks up the views, and
 * onViewCreated binds the data. onViewCreated does nothing when no Color was supplied.
 */
package com.jalvanor.identikolor.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;

public class ColorPageFragment extends Fragment {

  public static final String ARG = "ColorPageFragment_arg";

  private TextView colorName;
  private TextView colorDescription;
  private TextView colorProduct;
  private View colorPattern;
  private View colorSelected;
  private Color currentColor;
  private View textPanel;
  private ImageView colorImage;
  private ImageView decorativeTexture;


  /**
   * Data reaches this fragment only through the ARG argument, never through constructor
   * parameters.
   */
  public ColorPageFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null && getArguments().containsKey(ARG)) {
      // Bundle.get returns the stored Serializable, which is cast to Color here; a missing key
      // leaves currentColor null, and no data is then bound.
      currentColor = (Color) getArguments().get(ARG);
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.color_pager, container, false);
    colorName = (TextView) view.findViewById(R.id.color_name);
    colorDescription = (TextView) view.findViewById(R.id.color_description);
    colorProduct = (TextView) view.findViewById(R.id.product_name);
    colorPattern = view.findViewById(R.id.color_pattern);
    colorSelected = view.findViewById(R.id.color_selected);
    textPanel = view.findViewById(R.id.text_panel);
    decorativeTexture = (ImageView) view.findViewById(R.id.decorative_texture);

    colorImage = (ImageView) view.findViewById(R.id.color_image);

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // load fragment data
    if (this.currentColor != null) {
      colorPattern.setBackgroundColor(this.currentColor.getDefaultColor());

      colorSelected.setBackgroundColor(this.currentColor.getDefaultColor());
      if (this.currentColor.getImgBytes() != null) {
        // The whole byte array is decoded; if decoding fails, BitmapFactory returns null and the
        // image view is cleared. With null bytes the view keeps what the layout set.
        colorImage.setImageBitmap(BitmapFactory.decodeByteArray(this.currentColor.getImgBytes(), 0, this.currentColor.getImgBytes().length));
      }
      // The text views are filled before the visibility check below, which reads them back to
      // decide whether the panel is empty.
      colorDescription.setText(this.currentColor.getUserDescription());
      colorName.setText(this.currentColor.getCode());
      Product pd = this.currentColor.getSelectedProduct();


      // The text panel is hidden only when code and description are empty and there is no
      // product to name.
      if (this.colorDescription.getText().toString().isEmpty()
          && this.colorName.getText().toString().isEmpty()
          && pd == null) {
        this.textPanel.setVisibility(View.GONE);
      } else {
        this.textPanel.setVisibility(View.VISIBLE);
      }

      // With no product, the product label and texture keep whatever visibility and content the
      // layout defines.
      if (pd != null) {
        colorProduct.setVisibility(View.VISIBLE);
        colorProduct.setText(this.currentColor.getSelectedProduct().getName());
        // Decorative products lay their texture over the page at 40% opacity; other products clear
        // the bitmap and make the view fully transparent.
        if (pd.isDecorativo() == true) {
          decorativeTexture.setImageBitmap(pd.getTexture());
          decorativeTexture.setAlpha(0.4f);
        } else {
          decorativeTexture.setImageBitmap(null);
          decorativeTexture.setAlpha(0.0f);
        }
      }
    }


  }

}
