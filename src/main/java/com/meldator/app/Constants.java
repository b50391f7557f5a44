package com.meldator.app;

public interface Constants {
    static final String url1="http://adserver.example/www/app/slot/template/index.html";

}
