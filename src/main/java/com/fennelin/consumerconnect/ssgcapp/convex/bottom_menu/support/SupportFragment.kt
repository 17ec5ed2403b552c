/*
 * Runs a support chat screen. On view creation it requests the full message history with "from"
 * set to "all", then every minute polls with "from" set to "support" and appends what comes back.
 * The send button and the document picker add outgoing rows locally and post them through the view
 * model. Incoming and outgoing rows all go into the one chatDisplayModels list that ChatAdapter
 * renders, so each change is followed by notifyDataSetChanged and a scroll to the end. The poll
 * runs on mHandler and is removed in onDestroyView.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.models.ChatDisplayModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.models.ChatModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.view_model.ChatViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * The views, list and adapter stay null until initViews runs from onViewCreated, and almost every
 * use below dereferences them with !!.
 */
class SupportFragment : BaseFragment<ChatViewModel>() {
    var rvChat: RecyclerView? = null
    var input_edit_text: EditText? = null
    var sendButton: ImageView? = null
    var attachBtn: ImageView? = null
    /**
     * The adapter is given this same list, and the list is changed in place rather than replaced,
     * so every add or clear is seen by the adapter once notifyDataSetChanged is called.
     */
    var chatDisplayModels: MutableList<ChatDisplayModel>? = null
    var adapter: ChatAdapter? = null
    /**
     * Holds the resolved path of the last picked file. A text send sets it to "", and an
     * attachment send sets it to null after posting.
     */
    var imageAddress: String? = null
    /**
     * ViewModelProvider keeps one instance per fragment store, so the factory is used only when no
     * ChatViewModel is stored yet.
     */
    override fun createViewModel(): ChatViewModel {
        return ViewModelProvider(this, GenericViewModelFactory(ChatViewModel(requireActivity()))).get(
            ChatViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.menu_support_fragment, container, false)
    }

    /**
     * initViews must run before the observers and the click listener, because they dereference
     * rvChat, adapter and sendButton with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())

        // Writing "" + value turns a null customer number or id into the string "null" instead of
        // leaving the key out. The same pattern is used for each request map below.
        val hashMap = HashMap<String, String>()
        hashMap.put(
            "customer_number",
            "" + ConfigurationPref(
                requireActivity()
            ).selectedCustomerNumber
        )
        hashMap.put(
            "customer_id",
            "" + FrontEngine.getInstance()?.getUser(getActivity())?.data?.customerId
        )
        hashMap.put("language", "" + ConfigurationPref(requireActivity()).language)
        hashMap.put("from", "all")

        viewModel?.loadReceiveMessage(hashMap)
        // Each server entry becomes a "receive" row whose label comes from getTime(createdAt). Any
        // exception is caught and ignored, including a null data list. If one is thrown partway
        // through the loop, rows already added stay in the list without a notify.
        viewModel?.receiveMessage?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { model ->
            try {
                if (model != null) {
                    if (model.status == true) {
                        // Replies are told apart by model.from, compared ignoring case. "support"
                        // replies are appended: 10 history rows plus a poll returning 2 messages
                        // gives 12. Any other reply clears the list first and rebuilds it.
                        if (model.from.equals("support",true)) {
                            for (datum in model.data!!) {
                                chatDisplayModels!!.add(ChatDisplayModel(datum.message, datum.attachment, getTime(datum.createdAt),
                                    datum.createdAt, datum.from, 1, "receive"))
                            }
                            adapter!!.notifyDataSetChanged()
                            rvChat!!.scrollToPosition(chatDisplayModels!!.size)
                            // This scrolls to the last index, itemCount - 1, so with 12 rows the
                            // target is position 11.
                            rvChat!!.smoothScrollToPosition(rvChat!!.adapter!!.itemCount - 1)

                        } else {
                            chatDisplayModels!!.clear()
                            for (datum in model.data!!) {
                                chatDisplayModels!!.add(ChatDisplayModel(datum.message, datum.attachment, getTime(datum.createdAt),
                                    datum.createdAt, datum.from, 1, "receive"))
                            }
                            adapter!!.notifyDataSetChanged()
                            rvChat!!.scrollToPosition(chatDisplayModels!!.size)
                            rvChat!!.smoothScrollToPosition(rvChat!!.adapter!!.itemCount - 1)
                        }
                    }
                }
            }catch (e:Exception){}

        })
        viewModel?.addMessage?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { model ->

        })
        // The full history is already requested above with "all". This delay starts the
        // support-only polling one INTERVAL later, and the task then reschedules itself. It is
        // posted on mHandler, so stopRepeatingTask also removes it while still pending.
        mHandler.postDelayed(mHandlerTask, INTERVAL.toLong())

        // The text is echoed into the list first, labelled with the local time in "h:mm a" form,
        // and only then posted.
        sendButton!!.setOnClickListener {
            val currentTime = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date())
            // Input that MyUtils.isNullOrEmpty rejects is only logged; no row is added and nothing
            // is sent.
            if (!MyUtils.isNullOrEmpty(input_edit_text!!.text.toString())) {

                chatDisplayModels!!.add(
                    ChatDisplayModel(
                        input_edit_text!!.text.toString(),
                        "",
                        currentTime,
                        "10-10-2021",
                        "app",
                        1,
                        "send"
                    )
                )
                adapter!!.notifyDataSetChanged()
                rvChat!!.scrollToPosition(chatDisplayModels!!.size)
                rvChat!!.smoothScrollToPosition(rvChat!!.adapter!!.itemCount - 1)
                Log.e("---", "" + chatDisplayModels!!.size)

                val hashMap = HashMap<String, String>()
                hashMap.put(
                    "customer_number",
                    "" + ConfigurationPref(
                        requireActivity()
                    ).selectedCustomerNumber
                )
                hashMap.put(
                    "customer_id",
                    "" + FrontEngine.getInstance()?.getUser(getActivity())?.data?.customerId
                )
                hashMap.put("language", "" + ConfigurationPref(requireActivity()).language)
                hashMap.put(
                    "name",
                    "" + MyUtils.printAsString(FrontEngine.getInstance()?.getUser(getActivity())?.data?.firstName)
                )
                // The message is read from the box again here, which is before setText("") below
                // clears it. Moving the clear above this line would post an empty message.
                hashMap.put("message", input_edit_text!!.text.toString())
                hashMap.put("from", "app")

                input_edit_text!!.setText("")

                // Passing null as the second argument marks a text-only message; onActivityResult
                // passes the file path in that slot.
                viewModel!!.loadAddMessage(hashMap, null)
                imageAddress=""
            } else {
                Log.e("---", "else")
            }
        }
    }

    /**
     * The list and the adapter are created together, and the adapter holds the same list reference
     * that the observers and click handlers change later.
     */
    private fun initViews(view: View) {

        chatDisplayModels = ArrayList()
        rvChat = view.findViewById(R.id.rvChat)
        rvChat?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = ChatAdapter(activity, chatDisplayModels)
        rvChat?.adapter = adapter

        input_edit_text = view.findViewById(R.id.input_edit_text)

        sendButton = view.findViewById(R.id.sendButton)

        attachBtn = view.findViewById(R.id.attachBtn)

        attachBtn?.setOnClickListener {

            // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so only the granted
            // case opens the chooser.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_DENIED
            ) {
                // This passes 24, but the chooser itself starts every picker with request code 25,
                // so the result goes to the attachment-send path in onActivityResult.
                showFileChooser(24)
            } else {
                // The result for request code 26 is only passed to super in
                // onRequestPermissionsResult, so after granting the permission the user has to tap
                // attach again.
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 26
                )
            }

        }
    }

    /**
     * Without removing the pending task, the poll would keep rescheduling itself for as long as
     * the fragment stays attached to an activity.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopRepeatingTask()
    }

    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
        }
    }

    companion object {
        fun newInstance(): SupportFragment {
            return SupportFragment()
        }

        /**
         * 1 * 60 * 1000 = 60,000 ms, which is one minute. It is an Int and is converted with
         * toLong() for postDelayed.
         */
        private const val INTERVAL = 1 * 60 * 1000
    }

    //region ****** get data every 1 min **********
    var mHandler: Handler = Handler()
    /**
     * The task builds the same parameters as the first load, but with "from" set to "support", so
     * the observer appends instead of replacing. It reschedules itself only while activity is
     * non-null, so the chain ends once the fragment is detached. An exception also ends the chain,
     * because the postDelayed call sits inside the same try.
     */
    var mHandlerTask: Runnable = object : Runnable {
        override fun run() {
            try {
                if (activity != null) {
                    val hashMap = HashMap<String, String>()
                    hashMap.put(
                        "customer_number",
                        "" + ConfigurationPref(
                            activity!!
                        ).selectedCustomerNumber
                    )
                    hashMap.put(
                        "customer_id",
                        "" + FrontEngine.getInstance()?.getUser(getActivity())?.data?.customerId
                    )
                    hashMap.put(
                        "language",
                        "" + ConfigurationPref(activity!!).language
                    )
                    hashMap.put("from", "support")

                    viewModel!!.loadReceiveMessage(hashMap)

                    mHandler.postDelayed(
                        this,
                        INTERVAL.toLong()
                    ) //will redirect to here after 1 min
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * This runs the task at once on the calling thread, and the task then schedules the next run.
     * Calling it on top of the postDelayed in onViewCreated would start a second chain of polls.
     */
    fun startRepeatingTask() {
        //initialize the repeating task
        mHandlerTask.run()
    }

    /**
     * removeCallbacks drops every pending post of this Runnable, whichever chain queued it.
     */
    fun stopRepeatingTask() {
        //when done remove the Handler object
        mHandler.removeCallbacks(mHandlerTask)
    }

    //endregion
    fun getTime(dateTime: String?): String? {
        // The 'Z' is matched as a literal, so the time is read as UTC and printed in the device's
        // default zone. For example, a value ending T14:05:00.000Z becomes "7:05 PM" in Karachi.
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // If parsing throws ParseException, the empty string is returned. An example is a value
        // without the ".SSS" milliseconds part, which the pattern requires.
        var outPut = ""
        try {
            outPut =
                SimpleDateFormat("h:mm a", Locale.getDefault()).format(
                    sdf.parse(dateTime)
                )
        } catch (e: ParseException) {
        }
        return outPut
    }

    private fun showFileChooser(code: Int) {

        // On API level 30 exactly, the picker opens only when all-files access is already held.
        // Otherwise the user is sent to the system all-files access settings page for this
        // package, nothing is picked, and attach must be tapped again.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                val mimeTypes = arrayOf("application/pdf", "image/*")
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                intent.putExtra(
                    DocumentsContract.EXTRA_INITIAL_URI,
                    Environment.getExternalStorageState()
                )
                startActivityForResult(intent, 25)
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.data = Uri.fromParts(
                    "package",
                    activity?.packageName, null
                );
                startActivity(intent)
            }
        } else {
            // On every other API level the picker opens directly, with no all-files access check.
            val mimeTypes = arrayOf("application/pdf", "image/*")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            intent.putExtra(
                DocumentsContract.EXTRA_INITIAL_URI,
                Environment.getExternalStorageState()
            )
            startActivityForResult(intent, 25)
        }

    }

    /**
     * This uses ACTION_GET_CONTENT through a system chooser with the caller's request code. On
     * KITKAT and later it returns right after starting the activity. On earlier versions the
     * accepted types also include CSV.
     */
    private fun showFileChooser2(code: Int) {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val mimeTypes = arrayOf("application/pdf", "image/*")
            intent =
                Intent().putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes).setType("file/*")
                    .setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(Intent.createChooser(intent, "Select attachment"), code)
            return
        } else {
            val mimeTypes = arrayOf(
                "text/csv",
                "text/comma-separated-values",
                "application/pdf",
                "image/*"
            )
            intent =
                Intent().putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes).setType("file/*")
                    .setAction(Intent.ACTION_GET_CONTENT)
        }
        startActivityForResult(Intent.createChooser(intent, "Select file"), code)

    }

    /**
     * Request code 25 sends the picked file as a chat message. Request code 24 only records the
     * file's path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            val uri: Uri? = data!!.data
            try {
                val currentTime = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date())
                var url: String? = null
                if (uri != null) {
                    try {
                        // FileUtils is tried first. If it throws, uri.path is used instead, which
                        // for a content URI is the URI's path segment rather than a file system
                        // path.
                        url = FileUtils(requireActivity()).getPath(uri)
                    } catch (e: Exception) {
                        url = uri.path
                    }
                }
                imageAddress = url
                val imgFile = File(imageAddress)
                // The row carries whatever text is currently in the input box as its message and
                // the file path as its attachment, so a caption typed before picking goes out with
                // the file.
                chatDisplayModels!!.add(
                    ChatDisplayModel(
                        input_edit_text!!.text.toString(),
                        imageAddress,
                        currentTime,
                        "10-10-2021",
                        "app",
                        1,
                        "send"
                    )
                )
                adapter!!.notifyDataSetChanged()
                rvChat!!.scrollToPosition(chatDisplayModels!!.size)
                rvChat!!.smoothScrollToPosition(rvChat!!.adapter!!.itemCount - 1)
                Log.e("---", "" + chatDisplayModels!!.size)

                val hashMap = HashMap<String, String>()
                hashMap.put(
                    "customer_number",
                    "" + ConfigurationPref(
                        requireActivity()
                    ).selectedCustomerNumber
                )
                hashMap.put(
                    "customer_id",
                    "" + FrontEngine.getInstance()?.getUser(getActivity())?.data?.customerId
                )
                hashMap.put("language", "" + ConfigurationPref(requireActivity()).language)
                hashMap.put(
                    "name",
                    "" + MyUtils.printAsString(FrontEngine.getInstance()?.getUser(getActivity())?.data?.firstName)
                )
                hashMap.put("message", input_edit_text!!.text.toString())
                hashMap.put("from", "app")

                input_edit_text!!.setText("")
                // The path goes as a separate argument next to the text map, unlike the text-only
                // send, which passes null.
                viewModel!!.loadAddMessage(hashMap, imageAddress)

                // The path is cleared only after loadAddMessage has been called with it.
                imageAddress = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This branch stores the path in imageAddress, but adds no row and posts nothing.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            val uri: Uri? = data!!.data
            val currentTime = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date())
            var url: String? = null
            if (uri != null) {
                try {
                    url = FileUtils(requireActivity()).getPath(uri)
                } catch (e: Exception) {
                    url = uri.path
                }
            }
            imageAddress = url
            val imgFile = File(imageAddress)

        }
    }

    /**
     * This only delegates to super, so a grant here does not reopen the chooser.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
