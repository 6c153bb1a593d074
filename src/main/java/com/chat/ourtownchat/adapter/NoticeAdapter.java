/*
 * Shows pending friend, group-join and group-invite requests as rows with agree and reject
 * buttons, and sends the user's answer to the server. A click on either button reads the row's
 * message, picks an HttpUtil call from its type, and hands it a response handler. When the server
 * reports success, the handler deletes the message from local storage through DbService and
 * removes it from the adapter. A single progress dialog, owned by the adapter, is shown on every
 * click. The callbacks dismiss it unless CookieExpireUtil decides a new login is needed.
 */
package com.chat.ourtownchat.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.community.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NoticeAdapter extends ArrayAdapter<SocketMessage> {
    /**
     * One dialog serves every row. It stays on screen until a response callback or
     * CookieExpireUtil closes it.
     */
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;

    /**
     * getView inflates row_notice itself, so the textViewResourceId handed to ArrayAdapter is not
     * what draws the rows here.
     */
    public NoticeAdapter(Context context, int textViewResourceId, List<SocketMessage> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("加载中...");
        // Both the back key and outside touches are blocked, so the dialog cannot be closed while
        // a request is in flight.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Holds the row's looked-up child views so that findViewById runs only once per inflated row.
     * It is stored as the row's tag.
     */
    private static class ViewHolder {
        TextView textView;
        Button buttonReject;
        Button buttonAgree;
        RelativeLayout list_item_layout;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A recycled row arrives as convertView and keeps its layout; only a missing row is
        // inflated, attached to parent's layout params without being added.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_notice, parent, false);
        }
        // A view with no holder tag, fresh or otherwise, gets one built and attached, so later
        // binds skip the lookups.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.buttonReject = (Button) convertView.findViewById(R.id.buttonReject);
            holder.buttonAgree = (Button) convertView.findViewById(R.id.buttonAgree);
            holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }

        SocketMessage message = getItem(position);
        holder.textView.setText(message.getContent());
        // The click handler reads the row's position from this tag and not from the enclosing
        // parameter. After a success, notifyDataSetChanged rebinds the visible rows, so the tags
        // follow the shifted list: with three rows, removing row 0 makes the old row 1 rebind with
        // tag 0.
        holder.buttonAgree.setTag(position);
        holder.buttonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes up before the type is checked.
                progressDialog.show();
                // The message object is captured as final, so the callbacks later delete and
                // remove this exact object even if the list has shifted meanwhile.
                final SocketMessage request = getItem((Integer) v.getTag());
                // Types are matched ignoring case. A relation_apply sends only the sender, a
                // group_apply sends the group and sender, and a group_invite sends the group and
                // receiver, each with the message id.
                if (request.getType().equalsIgnoreCase("relation_apply")) {
                    HttpUtil.relationaccept(getContext(), request.getSender(), request.getMessageId(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // needRelogin receives the status and the dialog. When it returns
                            // true, this handler does nothing more and leaves the dialog and the
                            // re-login to it.
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                progressDialog.dismiss();
                                // Response reads the JSON body. Its success flag, not the HTTP
                                // status, decides whether the request counts as handled.
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    // The stored copy is deleted before the in-memory one, so the
                                    // request does not come back the next time messages are loaded
                                    // from the database. ArrayAdapter.remove finds the object by
                                    // equals, wherever it now sits.
                                    DbService.getInstance(getContext()).deleteSocketMessage(request);
                                    remove(request);
                                    notifyDataSetChanged();
                                } else {
                                    // The row stays in the list, so the user can press a button
                                    // again. The server's message is shown as a failure toast.
                                    ToastUtil.showFailure(getContext(), r.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // On a transport or HTTP error, only the dialog is closed. No toast is
                            // shown and the row is kept.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                } else if (request.getType().equalsIgnoreCase("group_apply")) {
                    // Same flow as the relation case, but the group id goes along so the server
                    // knows which group the sender asked to join.
                    HttpUtil.groupaccept(getContext(), request.getGroup(), request.getSender(), request.getMessageId(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                progressDialog.dismiss();
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    DbService.getInstance(getContext()).deleteSocketMessage(request);
                                    remove(request);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showFailure(getContext(), r.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                } else if (request.getType().equalsIgnoreCase("group_invite")) {
                    // For an invite, the receiver, not the sender, is the user named to the
                    // server.
                    HttpUtil.groupInviteAccept(getContext(), request.getGroup(), request.getReceiver(), request.getMessageId(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                progressDialog.dismiss();
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    DbService.getInstance(getContext()).deleteSocketMessage(request);
                                    remove(request);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showFailure(getContext(), r.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });
        // Reject mirrors agree. It reuses the position tag and the same success, failure and
        // re-login handling, and calls the reject endpoints instead.
        holder.buttonReject.setTag(position);
        holder.buttonReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                final SocketMessage request = getItem((Integer) v.getTag());
                if (request.getType().equalsIgnoreCase("relation_apply")) {
                    // A successful reject removes the request locally just as an accept does.
                    HttpUtil.relationreject(getContext(), request.getSender(), request.getMessageId(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                progressDialog.dismiss();
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    DbService.getInstance(getContext()).deleteSocketMessage(request);
                                    remove(request);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showFailure(getContext(), r.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                } else if (request.getType().equalsIgnoreCase("group_apply")) {
                    // The group reject sends the group, sender and message id in the same order as
                    // groupaccept.
                    HttpUtil.groupreject(getContext(), request.getGroup(), request.getSender(), request.getMessageId(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                progressDialog.dismiss();
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    DbService.getInstance(getContext()).deleteSocketMessage(request);
                                    remove(request);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showFailure(getContext(), r.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }else if(request.getType().equalsIgnoreCase("group_invite")){
                    // The invite reject names the receiver, matching groupInviteAccept.
                    HttpUtil.groupInviteReject(getContext(), request.getGroup(), request.getReceiver(), request.getMessageId(),new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                progressDialog.dismiss();
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    DbService.getInstance(getContext()).deleteSocketMessage(request);
                                    remove(request);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showFailure(getContext(), r.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, getContext())) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });
        // The recycled or new row is returned with fresh listeners, so old listeners from a
        // previous position never stay attached.
        return convertView;
    }
}
