package com.cyvelix.config;

import com.cyvelix.config.callback.ConnectHandler;
import com.cyvelix.config.callback.SearchProvider;

/**
 * The help center's options: its title, the "connect us" button and its handler, and a search
 * box of the host's own.
 */
public class AppConfig extends HelpListConfig {

    private boolean titleVisible = true;
    private String title;
    private boolean connectUsVisible = true;
    private String connectUsText;
    private ConnectHandler connectHandler;
    private SearchProvider searchProvider;

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public String getTitle() {
        return title;
    }

    public boolean isConnectUsVisible() {
        return connectUsVisible;
    }

    public String getConnectUsText() {
        return connectUsText;
    }

    public ConnectHandler getConnectHandler() {
        return connectHandler;
    }

    public SearchProvider getSearchProvider() {
        return searchProvider;
    }
}
