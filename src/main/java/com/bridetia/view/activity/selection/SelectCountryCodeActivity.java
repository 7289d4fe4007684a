/*
 * Lets the user pick a country from a list read from a bundled JSON resource, narrowed by a search
 * box, and hands the chosen name and code back to the calling activity. onCreate reads the raw
 * resource, parses it with Gson into countries and shows it through a CountryAdapter. The search
 * icon, editor actions and text edits each build a new adapter holding only the matches, and
 * emptying the box re-reads the full list. Tapping a row puts "name" and "code" extras into the
 * result intent with RESULT_OK and finishes the activity.
 */
package com.bridetia.view.activity.selection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.model.CountryCode;
import com.bridetia.view.feed.CountryItemView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectCountryCodeActivity extends AppCompatActivity {

    RecyclerView countryList;

    EditText searchInput;
    IconTextView searchIcon;
    IconTextView clearIcon;
    /**
     * Full, unfiltered list that filterCountries searches; filtering never changes it, and it is
     * replaced by a fresh parse whenever the search text becomes empty.
     */
    ArrayList<CountryCode> countries;

    /**
     * Gson needs the full generic type to build CountryCode elements, so callers pass a TypeToken
     * type and cast the Object result back to the list type.
     */
    public static Object parseJson(String result, Type returnType) {
        Gson gson = new Gson();
        return gson.fromJson(result, returnType);
    }

    /**
     * Case-sensitive substring match on either name or code, so the keyword "4" keeps every entry
     * whose code contains a 4. An empty keyword matches every entry because contains("") is true.
     * A new adapter replaces the old one instead of updating it.
     */
    private void filterCountries(String keyword) {
        ArrayList<CountryCode> matchedResult = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getName().contains(keyword) || countries.get(i).getCode().contains(keyword))
                matchedResult.add(countries.get(i));
        }
        countryList.setAdapter(new CountryAdapter(matchedResult));
    }

    // Reads the bundled country list JSON from raw resources
    private String loadCountries() throws Exception {
        // Decodes the resource as UTF-8 and copies it in 1024-char chunks into a StringWriter
        // until read returns -1. Any read or decode exception goes to the caller.
        InputStream inputStream = getResources().openRawResource(R.raw.countries);
        int bytesRead;
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(
                new InputStreamReader(inputStream, "UTF-8"));
        while ((bytesRead = reader.read(buffer)) != -1)
            writer.write(buffer, 0, bytesRead);
        inputStream.close();
        return writer.toString();
    }

    /**
     * The field is made focusable in touch mode and focused first, because showSoftInput works on
     * the view that has input focus.
     */
    private void showKeyboard() {
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(searchInput, 0);
    }

    public void hideKeyboard() {
        // The window token comes from whichever view has focus, so nothing happens when no view is
        // focused.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country_code);
        searchInput = (EditText) findViewById(R.id.edit_search);
        searchIcon = (IconTextView) findViewById(R.id.ic_search);
        clearIcon = (IconTextView) findViewById(R.id.ic_clear);
        countryList = (RecyclerView) findViewById(R.id.rv_codes);
        countryList.setLayoutManager(new LinearLayoutManager(this));
        // A parse failure only prints the stack trace, leaving the list without an adapter.
        try {
            countries = (ArrayList<CountryCode>) parseJson(loadCountries(), new TypeToken<ArrayList<CountryCode>>() {
            }.getType());
            countryList.setAdapter(new CountryAdapter(countries));
        } catch (Exception e) {

            e.printStackTrace();
        }

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty box, which reloads the
                // full list, then the keyboard is reopened for a new search.
                searchInput.setText("");
                showKeyboard();
            }
        });

        // Any editor action runs the search, whatever its actionId, and returning true marks the
        // action as handled.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                filterCountries(searchInput.getText().toString());
                return true;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                filterCountries(searchInput.getText().toString());
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box re-reads and re-parses the resource and shows the whole list; any
                // other text filters on every edit.
                if (searchInput.getText().length() == 0) {
                    try {
                        countries = (ArrayList<CountryCode>) parseJson(loadCountries(), new TypeToken<ArrayList<CountryCode>>() {
                        }.getType());
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    countryList.setAdapter(new CountryAdapter(countries));
                }

                else filterCountries(searchInput.getText().toString());

            }
        });


    }

    /**
     * Each adapter keeps the list it was built with, so positions used by its rows and clicks
     * refer to that filtered list, not to the activity's countries field.
     */
    private class CountryAdapter extends RecyclerView.Adapter {

        ArrayList<CountryCode> countries;

        public CountryAdapter(ArrayList<CountryCode> countries) {
            this.countries = countries;
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCountryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CountryViewHolder) holder, position);
        }

        public void bindItem(CountryViewHolder holder, int position) {
            // The cast holds because createCountryHolder always wraps a CountryItemView.
            CountryItemView item = ((CountryItemView) (holder.itemView));
            item.getCodeTx().setText(countries.get(position).getCode());
            item.getNameTx().setText(countries.get(position).getName());
        }

        public CountryViewHolder createCountryHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(new CountryItemView(parent.getContext()));
        }

        class CountryViewHolder extends RecyclerView.ViewHolder {

            public CountryViewHolder(final CountryItemView itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // getAdapterPosition gives the row's place in this adapter's list at click
                        // time, so the extras match the tapped row.
                        intent.putExtra("name", countries.get(getAdapterPosition()).getName());
                        intent.putExtra("code", countries.get(getAdapterPosition()).getCode());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });


            }
        }
    }


}
