/*
 * Prepares a purchase-history row map before passing it to the superclass. It fills
 * purchaseReleaseDate from creationDate or releaseDate, and fills purchasePrice from a wallet
 * price or from an amount and currency. It also sets alternating backgrounds for zebra-styled rows
 * and nests a copy of the map, with the article state, under the key data. Every change is made to
 * the caller's map.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.codec.CodecHelper;

import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RenderableCellPurchaseItem extends RenderableCellConstraintLayout {
  public RenderableCellPurchaseItem(Context context) {
    super(context);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  public void setData(final HashMap<String, Object> data) {
    String purchaseReleaseDate;
    // An existing purchaseReleaseDate is left untouched, and creationDate takes precedence over
    // releaseDate.
    if (data.containsKey("purchaseReleaseDate")) {
      purchaseReleaseDate = null;
    } else if (data.containsKey("creationDate")) {
      Date parsedDate = Utils.parseDateTime((String) data.get("creationDate"));
      String outputFormat = NitroApplication.instance.getString(R.string.simple_date_output_format);
      try {
        // The pattern comes from a string resource, and the formatter is fetched from the Utils
        // cache under the name output for the default locale; any failure is logged and null is
        // stored under the key.
        purchaseReleaseDate = Utils.getCachedDateFormat("output", outputFormat, Locale.getDefault()).format(parsedDate);
      } catch (Exception e) {
        e.printStackTrace();
        CodecHelper.logErrorWithThrowable(e.getMessage(), e);

        purchaseReleaseDate = null;
      }
      data.put("purchaseReleaseDate", purchaseReleaseDate);
    } else if (!data.containsKey("purchaseReleaseDate") && data.containsKey("releaseDate")) {
      Date parsedDate = Utils.parseDateTime((String) data.get("releaseDate"));
      String outputFormat = NitroApplication.instance.getString(R.string.simple_date_output_format);
      try {
        purchaseReleaseDate = Utils.getCachedDateFormat("output", outputFormat, Locale.getDefault()).format(parsedDate);
      } catch (Exception e) {
        e.printStackTrace();
        CodecHelper.logErrorWithThrowable(e.getMessage(), e);

        purchaseReleaseDate = null;
      }
      data.put("purchaseReleaseDate", purchaseReleaseDate);
    }

    // A formatted wallet price always wins; otherwise an existing purchasePrice is kept; failing
    // both, a price is formatted only when the amount and currency strings returned by
    // findStringRecursive are both non-empty, for example amount 4.99 with currency EUR.
    if (data.containsKey("formattedWalletPrice")) {
      data.put("purchasePrice", data.get("formattedWalletPrice"));
    } else if (!data.containsKey("purchasePrice")) {
      String amount = Utils.findStringRecursive("amount", data);
      String currency = Utils.findStringRecursive("currency", data);
      if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(currency)) {
        data.put("purchasePrice", Utils.formatPrice(new BigDecimal(amount), Currency.valueOfSafe(currency)));
      }
    }

    // Header rows keep their background; otherwise odd positions get the dark colour and even or
    // missing positions are transparent, for example 3 is dark and 4 is clear; position must be an
    // Integer.
    if (data.containsKey("zebraStyle") && !data.containsKey("isHeader")) {
      if (
          (data.containsKey("position") && (Integer) data.get("position") % 2 != 0) ||
              Utils.toBoolean(data.containsKey("isHeader"))) {
        this.setBackgroundColor(getResources().getColor(R.color.purchaseHistory_dark_cell_background));
      } else {
        this.setBackgroundColor(getResources().getColor(R.color.transparent));
      }
    }
    // The nested map gets articleState first and then every entry of data, so an articleState
    // already in data replaces the computed one.
    data.put("data", new HashMap<String, Object>() {{
        this.put("articleState", Library.stateManager.getArticleState(data));
        this.putAll(data);
    }});
    // The superclass binding runs last so it sees every derived key.
    super.setData(data);
  }

  public RenderableCellPurchaseItem (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellPurchaseItem (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
