package com.quaravex.gamesshop.templates

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.DeviceLimitation
import com.quaravex.nitro.templates.DynamicButton
import com.quaravex.nitro.templates.DynamicImageButton
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.RenderableConstraintLayout
import com.quaravex.nitro.templates.setContentFromMap
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.getValueByKey
import com.quaravex.nitro.tools.setDynamicViewContent
import de.o2.android.app.games.R
import kotlinx.coroutines.launch

/**
 * Dialog view that lists the devices registered to the account.
 *
 * Lets the user remove single devices, continue (registering this device)
 * or disconnect all devices. The keys, action identifiers and helpers used by
 * the view and its [DeviceLimitationAdapter] live in the companion object.
 */
class RenderableDeviceLimitationDialog @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RenderableConstraintLayout(context, attrs, defStyleAttr) {
    companion object {
        /** JSON key for the dialog title */
        const val TITLE = "title"

        /** JSON key for the dialog description text */
        const val DESCRIPTION = "description"

        /** JSON key for the banner background color */
        const val CONTAINER_IMAGE_BANNER_COLOR = "containerImageBannerColor"

        /** JSON key for the list of devices */
        const val DEVICES = "devices"

        /** JSON key for the unique installation UUID */
        const val INSTALLATION_UUID = "installationUuid"

        /** JSON key for the numeric device ID */
        const val DEVICE_ID = "deviceId"

        /** JSON key for the device distribution channel (e.g., APP or WEB) */
        const val DISTRIBUTION_CHANNEL = "distributionChannel"

        /** JSON key for the device display name */
        const val DISPLAY_NAME = "displayName"

        /** JSON key for the primary image alias */
        const val IMAGE_ALIAS = "imageAlias"

        const val CLOSE_ICON = "closeIcon"


        /** JSON key for the action to be performed on a click event */
        const val ACTION = "action"

        /** Action identifier for a click on the disconnector button */
        const val DISCONNECTOR_BUTTON_CLICK = "disconnectorButtonClick"

        /** Action identifier for a click on the continuous button */
        const val CONTINUOUS_BUTTON_CLICK = "continuousButtonClick"

        /** JSON key for the continuous button text */
        const val BUTTON_CONTINUOUS_TEXT = "buttonContinuousText"

        /** JSON key for the disconnectAll button text */
        const val BUTTON_DISCONNECTOR_TEXT = "buttonDisconnectorText"

        /** Distribution channel value representing a mobile device */
        const val MOBILE = "APP"

        /** JSON key for the Alert Message  */
        const val  ALERT_MESSAGE_CONTINUOUS_BUTTON= "alertMessageContinousButton"


        /** Distribution channel value representing a web device */
        const val  WEB= " WEB"

        /** Drawable name of the mobile device icon */
        private const val  IMAGE_MOBILE= "ic_phone_android"

        /** Drawable name of the icon for all other devices */
        private const val  IMAGE_TABLET = "ic_tablet_android"

        /**
         * Converts a device type string to a drawable image representation.
         *
         * @param type The device type (e.g., APP or WEB).
         * @return The corresponding drawable resource (mobile or tablet icon).
         */
        private fun toDrawableImage(type: String):Drawable? {
            // Only the "APP" channel gets the phone icon; every other value, including a missing
            // one (read as "null"), gets the tablet icon. An id of 0 means the name was not
            // resolved, so no drawable is loaded and the result is null.
            val drawableId = Utils.getDrawableResourceId( if(type==MOBILE) IMAGE_MOBILE else IMAGE_TABLET)
            return drawableId.takeIf { it != 0 }?.let { ContextCompat.getDrawable(NitroApplication.getInstance(), it) }
        }

        /**
         * Lowercases the part of a device display name inside parentheses,
         * or the whole name when it has none.
         *
         * Used to build readable device names in the UI.
         *
         * @param deviceType The device display name or alias.
         * @return The formatted string.
         */
        private fun typeToLowerCase(deviceType: String): String {
            // Lowercases only the text between "(" and ")". For example, "Galaxy (SM-A50)" becomes
            // "Galaxy (sm-a50)". Without "(" the whole name is lowercased.
            var name = deviceType
            if(deviceType.indexOf("(") != -1) {
                name = deviceType.substring(deviceType.indexOf("(")+1, deviceType.length)
            }
            // If there is "(" but no ")", everything after "(" is lowercased. If there is ")" but
            // no "(", everything before ")" is lowercased.
            if(name.indexOf(")") != -1) {
                name = name.substring( 0,  name.indexOf(")"))
            }
            // replace() changes every occurrence of the extracted text, not only the one inside
            // the parentheses.
            return  deviceType.replace(name, name.toLowerCase())
        }
    }

    /**
     * Adapter responsible for rendering the list of registered devices.
     *
     * Binds each [HashMap] of device data to the corresponding view item,
     * handles click events (e.g., deleting a device) via an optional listener.
     */
    class DeviceLimitationAdapter :
            RecyclerView.Adapter<DeviceLimitationAdapter.DeviceViewHolder>() {

        private var onItemClickListener: ((HashMap<String, Any?>, Int) -> Unit)? = null

        /**
         * This callback must be declared before differ, because property initializers run in order
         * and differ reads it during construction.
         */
        private val differCalBack = object : DiffUtil.ItemCallback<HashMap<String, Any?>>() {
            override fun areItemsTheSame(oldItem: HashMap<String, Any?>, newItem: HashMap<String, Any?>): Boolean {
                // Rows are matched by DEVICE_ID parsed as Int. A missing key turns into "null",
                // and toInt() then throws NumberFormatException.
                return  oldItem[DEVICE_ID].toString().toInt() == newItem[DEVICE_ID].toString().toInt()
            }

            override fun areContentsTheSame(oldItem: HashMap<String, Any?>, newItem: HashMap<String, Any?>): Boolean {
                // HashMap equality compares every entry, so any changed field makes the row
                // rebind.
                return  oldItem == newItem
            }

        }

        /**
         * ViewHolder class representing a single device item in the list.
         */
        inner class DeviceViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)

        val differ = AsyncListDiffer(this, differCalBack)



        /**
         * Returns the number of devices currently displayed in the list.
         */
        override fun getItemCount(): Int {
            /**
             * The count follows the differ's current list, which changes only after a submitted
             * list has been applied.
             */
            return differ.currentList.size
        }

        /**
         * Removes a specific device from the list, animates the deletion, and updates the adapter.
         *
         * This method handles the UI update by removing the item at the given position,
         * re-submitting the updated list to the differ, and refreshing the view visually to
         * reflect the change.
         *
         * @param position The index of the item to be removed from the list.
         * @param newData The updated list of device data representing the new state after removal.
         */
        fun removeItem(position: Int , newData: ArrayList<HashMap<String, Any?>>) {
            // notifyDataSetChanged rebinds every row, so each trash button gets its click listener
            // again with the row's new position.
            differ.submitList(newData)
            notifyItemRemoved(position)
            notifyItemRangeChanged(0, newData.size)
            notifyDataSetChanged()
        }

        /**
         * Sets a listener to handle item click events (e.g., delete button press).
         */
        fun setOnItemClickListener(listener: (HashMap<String, Any?>, Int) -> Unit) {
            onItemClickListener = listener
        }


        /**
         * Binds the data to each list item view.
         */
        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val device = differ.currentList[position]
            holder.itemView.apply {
                findViewById<DynamicImageView>(R.id.deviceImageView).apply{
                    background = toDrawableImage(device[DISTRIBUTION_CHANNEL].toString())
                }
                findViewById<DynamicTextView>(R.id.deviceTitleTextView).apply{
                    text = typeToLowerCase(device[DISPLAY_NAME].toString())
                }
                findViewById<DynamicImageButton>(R.id.trashButtonImage).setOnClickListener {
                    // The position is captured when the row is bound. It stays as it is until the
                    // row is bound again.
                    onItemClickListener?.invoke(device, position)
                }


            }
        }

        /**
         * Inflates the layout for each device item.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceLimitationAdapter.DeviceViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_device_limition_item, parent, false)
            return DeviceViewHolder(view)
        }



    }

    /**
     * Assigned only in setData. The button handlers and deleteDeviceFromList rely on setData
     * having run first.
     */
    lateinit var deviceLimitationAdapter: DeviceLimitationAdapter

    val deviceLimitation = DeviceLimitation()

    /**
     * Sets the data for the dialog, including title, description, buttons, and device list.
     *
     * @param obj HashMap containing all UI data and device information.
     */
     override fun setData(obj : HashMap<String, Any?>?) {

         // Generic map content is applied before the specific fields below.
         setContentFromMap(this, obj, )
        // Each setData call replaces the adapter, so the device list from an earlier call is
        // dropped.
        deviceLimitationAdapter = DeviceLimitationAdapter()

        obj?.let { map ->
            findViewById<DynamicTextView>(R.id.titleTextView).apply {
                map.setDynamicViewContent(TITLE,this)
            }

            findViewById<DynamicTextView>(R.id.descriptionTextView).apply {
                map.setDynamicViewContent(DESCRIPTION, this)
            }

            findViewById<DynamicButton>(R.id.continueButton).apply {
                map.setDynamicViewContent(BUTTON_CONTINUOUS_TEXT,this)
            }
            findViewById<DynamicButton>(R.id.disconnectAllButton).apply {
                map.setDynamicViewContent(BUTTON_DISCONNECTOR_TEXT,this)
            }

            // Color.parseColor throws IllegalArgumentException for an unknown colour. A missing
            // key becomes the string "null", which also throws, so the map must carry a value such
            // as "#RRGGBB" or "#AARRGGBB".
            val colorBanner =  map[CONTAINER_IMAGE_BANNER_COLOR].toString().let { Color.parseColor(it) }
            findViewById<ConstraintLayout>(R.id.containerImageBanner).setBackgroundColor(colorBanner)
            findViewById<DynamicImageView>(R.id.bannerImageView).apply {
                background = Utils.getDrawableByName(map[IMAGE_ALIAS].toString())
            }

            (map.getValueByKey<Any?>(DEVICES) as ArrayList<HashMap<String, Any?>>?)?.let { list ->
                deviceLimitationAdapter.differ.submitList(list)
            }
        }


        findViewById<RecyclerView>(R.id.listDevicesRycyclerView).apply {
            adapter = deviceLimitationAdapter

            layoutManager = LinearLayoutManager(context)

            // The RecyclerView's own size does not depend on how many devices it holds.
            setHasFixedSize(true)
        }

        // Close and continue go through the same device-count check, so closing the dialog also
        // registers this device when it is allowed.
        findViewById<DynamicImageButton>(R.id.closeButtonImage).setOnClickListener {
            checkAndDismissPopup(obj, it)
        }
         findViewById<DynamicButton>(R.id.continueButton).setOnClickListener {
             checkAndDismissPopup(obj, it)
         }

         findViewById<DynamicButton>(R.id.disconnectAllButton).setOnClickListener {
             // Disconnect-all skips the device-count check and is handed straight to the click
             // handler.
             Library.handleClickUrl(context, it, DISCONNECTOR_BUTTON_CLICK, obj)
         }


        // The row is looked up again by position; the map passed to the listener is not used.
        deviceLimitationAdapter.setOnItemClickListener { item, position ->
            deleteDeviceFromList(position, obj)

        }

    }


    /**
     * Checks the number of registered devices. If there are 4,
     * displays an error message; otherwise, registers this device and handles the continue click.
     *
     * @param obj The dialog data HashMap.
     * @param it The clicked view element.
     */
     private fun checkAndDismissPopup(obj: HashMap<String, Any?>?, it: View){
        // The toast is shown only when exactly 4 devices are listed. Any other count registers
        // this device and runs the continue action.
        if(deviceLimitationAdapter.differ.currentList.size==4) {
            val message = obj?.get(ALERT_MESSAGE_CONTINUOUS_BUTTON)?.toString()
            Utils.showToast(message)
        }else{
            val application = NitroApplication.getInstance()
            val applicationManager = application.applicationManager
            // Registration happens before the continue action is dispatched.
            applicationManager.registerDevice()
            Library.handleClickUrl(context, it, CONTINUOUS_BUTTON_CLICK, obj)
        }
    }

    /**
     * Deletes a device from the user's registered device list.
     *
     * @param position The index of the device to delete.
     * @param obj The dialog data HashMap containing the device list.
     */
     private fun deleteDeviceFromList(position: Int , obj: HashMap<String, Any?>?){
        // Shown before the request starts and dismissed from the main-thread callbacks below.
        val progressDialog = ProgressDialog(context)
        progressDialog.show()

        // Runs in the current activity's lifecycleScope, so the request is cancelled when that
        // activity is destroyed.
        NitroApplication.getCurrentActivity().lifecycleScope.launch {
            // The uuid is read by the position bound to the clicked row.
            val uuid = deviceLimitationAdapter.differ.currentList[position][INSTALLATION_UUID].toString()

            val isDelete = deviceLimitation.deleteOneDevice(uuid)

            if (!isDelete) {
                // The toast and the dialog dismissal are posted to the main thread.
                Utils.postOnMainThread(Runnable {
                    // This key is a literal and has no constant in the companion object.
                    val message = obj?.get("alertMessageDisconnectorButton")?.toString()
                    Utils.showToast(message)
                    progressDialog.dismiss()
                })
            } else {
                Utils.postOnMainThread(Runnable {
                    obj?.let { map ->
                        (map.getValueByKey<Any?>(DEVICES) as ArrayList<HashMap<String, Any?>>?)?. let{ list ->
                            list.removeAt(position)
                            deviceLimitationAdapter.removeItem(position , list)
                            progressDialog.dismiss()
                        }

                    }

                })
            }

        }.invokeOnCompletion { progressDialog.dismiss() }
    }


}
