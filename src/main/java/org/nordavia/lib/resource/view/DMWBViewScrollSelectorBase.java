/*
 * Shows the items of a ResourceDataSource in a horizontal list and reports the one picked to a
 * ResourceChangedListener. setDataAdapter wires the list, so listView must already be non-null
 * when it runs. Clicking an online remote item with no local copy shows a loading mark, fetches
 * text from the material URL through UrlTextRequest, turns it into a content URL with resolveUrl
 * and downloads the content; only a successful download notifies the listener. Other items are
 * reported at once.
 */
package org.nordavia.lib.resource.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import org.nordavia.lib.res.RemoteResource;
import org.nordavia.lib.res.ResourceItem;
import org.nordavia.lib.res.source.ResourceDataSource;
import org.nordavia.lib.resource.widget.DMWBHorizontalListView;
import org.nordavia.lib.resource.widget.ResourceAdapter;

public class DMWBViewScrollSelectorBase extends FrameLayout implements AdapterView.OnItemClickListener {
    protected MaterialUrlProvider materialUrlProvider;
    protected DMWBHorizontalListView listView;
    protected ResourceAdapter adapter;
    protected ResourceDataSource dataSource;
    protected ResourceChangedListener resourceChangedListener;

    public DMWBViewScrollSelectorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResourceItem item = dataSource.getItem(position);

        // The ternary covers the whole concatenation: with no provider the URL is null, otherwise
        // a provider URL of "u?k=1" and an item named "b" give "u?k=1&name=b".
        String url = this.materialUrlProvider == null?null:this.materialUrlProvider.getMaterialUrl() + "&name=" + item.getName();

        if(item instanceof RemoteResource){
            this.loadItem(url, (RemoteResource)item, position);
        }else{
            resourceChangedListener.onResourceChanged(item, "..", dataSource.getCount(), position);
        }
    }

    protected String resolveUrl(String remoteTextContent){
        return remoteTextContent;
    }

    protected void loadItem(String url, RemoteResource remoteResource, int position) {
        // Only ONLINE items lacking local content are fetched; items with local content and
        // non-ONLINE items are reported straight away.
        if (remoteResource.getResType() == ResourceItem.ResourceType.ONLINE) {
            if(!remoteResource.isLocalContentAvailable(this.getContext())){
                adapter.showLoading(position);
                // The click position serves both as the reported position and as the index whose
                // loading mark is later cleared.
                UrlTextRequest.start(url, new ContentLoadListener(this, remoteResource, position, position));
            }else{
                resourceChangedListener.onResourceChanged(remoteResource, "..", dataSource.getCount(), position);
            }
        }else{
            resourceChangedListener.onResourceChanged(remoteResource, "..", dataSource.getCount(), position);
        }
    }

    class ContentLoadListener implements TextLoadCallback {
        final DMWBViewScrollSelectorBase owner;
        final RemoteResource resource;
        final int position;
        final int itemIndex;

        ContentLoadListener(DMWBViewScrollSelectorBase owner, RemoteResource resource, int position, int itemIndex) {
            this.owner = owner;
            this.resource = resource;
            this.position = position;
            this.itemIndex = itemIndex;
        }

        @Override
        public void onTextLoaded(String remoteTextContent) {
            // The fetched text goes through the overridable resolveUrl, which by default uses it
            // unchanged as the content URL.
            String path = owner.resolveUrl(remoteTextContent);
            resource.setContentUrl(path);
            resource.downloadContent(owner.getContext(), new ContentLoadCallback(this));
        }

        @Override
        public void onTextLoadFailed(Exception exception) {
            // A failed text fetch calls stopLoading, while both download outcomes call
            // hideLoading; the listener hears nothing on either failure.
            owner.adapter.stopLoading(itemIndex);
        }

        class ContentLoadCallback implements RemoteResource.RemoteResourceCallback {
            final ContentLoadListener listener;

            ContentLoadCallback(ContentLoadListener listener) {
                this.listener = listener;
            }

            @Override
            public void onDownloadSuccess(String filePath) {
                // dataSource is read from the enclosing view when the download ends, so the count
                // reflects any source set since the click.
                listener.owner.resourceChangedListener.onResourceChanged(resource, "..", dataSource.getCount(), position);
                listener.owner.adapter.hideLoading(listener.itemIndex);
            }

            @Override
            public void onDownloadFailure() {
                listener.owner.adapter.hideLoading(listener.itemIndex);
            }
        }
    }

    public void setDataAdapter(ResourceDataSource resourceDataSource){
        dataSource = resourceDataSource;
        // Items are copied once into an array for the adapter; clicks still look items up in
        // dataSource by position, so later changes to the source do not show in the list.
        ResourceItem[] items = new ResourceItem[resourceDataSource.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = resourceDataSource.getItem(i);
        }

        this.adapter = new ResourceAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setWBMaterialUrlInterface(MaterialUrlProvider provider){
        materialUrlProvider = provider;
    }

    public void setWBOnResourceChangedListener(ResourceChangedListener listener){
        resourceChangedListener = listener;
    }
}
