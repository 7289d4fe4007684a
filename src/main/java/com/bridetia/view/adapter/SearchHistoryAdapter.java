/*
 * Lists previously searched words for a SearchFragment. A tap on a row deletes that history entry
 * and asks the fragment to search for the word. A tap on the append icon only puts the word into
 * the query text, without searching and without deleting the entry.
 */
package com.bridetia.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bridetia.db.SearchHistoryModel;
import com.bridetia.view.feed.HistoryRowView;
import com.bridetia.view.fragment.feed.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Replaced in the constructor by the caller's list. The adapter never adds or removes entries
     * itself.
     */
    private List<SearchHistoryModel> searchHistory = new ArrayList<>();
    private SearchFragment listener;

    public SearchHistoryAdapter(SearchFragment listener, ArrayList<SearchHistoryModel> searchHistory) {

        this.searchHistory = searchHistory;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return searchHistory.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSearchItem((SearchHistoryHolder) holder, position);
    }

    public void bindSearchItem(SearchHistoryHolder holder, int position) {
        holder.row.getHistoryTx().setText(searchHistory.get(position).getSearchedWord());
    }

    public SearchHistoryHolder createHolder(ViewGroup parent, int viewType) {
        return new SearchHistoryHolder(new HistoryRowView(parent.getContext()));
    }

    class SearchHistoryHolder extends RecyclerView.ViewHolder {

        HistoryRowView row;

        SearchHistoryHolder(HistoryRowView row) {
            super(row);
            this.row = row;

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The model's delete runs before the search. The list itself is not changed
                    // here, so the next get at the same position still returns this model and its
                    // word.
                    searchHistory.get(getAdapterPosition()).delete();
                    listener.searchFor(searchHistory.get(getAdapterPosition()).getSearchedWord());
                }
            });

            row.getIcAppend().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the query box with the word but leaves starting a search to the user.
                    listener.setQueryText(searchHistory.get(getAdapterPosition()).getSearchedWord());

                }
            });

        }
    }
}
