package com.zenririo.yaohuida;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import org.junit.Test;

/**
 * Uses the app as a person would, outside any assertion: starts the server stand-in and MainActivity,
 * follows a script and prints what the screen shows after every step.
 *
 *   mvn -q test -Dtest=AppDriver -Dsurefire.failIfNoSpecifiedTests=false \
 *       -Dapp.script="type:et_name=kangning; type:et_password=123456; click:check_box; click:tv_login; wait:1000"
 *
 * Steps (separated by ';'): click:TEXT-or-ID, type:ID=TEXT, back, wait:MS, allow (the last permission
 * asked for), pick (a small picture on the picker page), scroll:ID (one screen down; at a list's end, its
 * load-more). -Dapi.data=DIR answers from another data folder
 * than stubs/api. A click on text goes to its nearest clickable parent; dialogs and pop-ups are searched
 * first. Each screen lists every window's visible texts with their view ids and the visible fragments,
 * after the activities the app started outside itself. Not run by a plain `mvn test`: the name doesn't
 * match surefire's *Test pattern.
 */
public class AppDriver extends AppTestBase {
    private int outsidePrinted;

    @Test
    public void run() {
        launch();
        print("launch " + current().getClass().getName() + " (server on port " + server().port() + ")");
        for (String raw : System.getProperty("app.script", "").split(";")) {
            String step = raw.trim();
            if (step.isEmpty()) continue;
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')).trim() : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).trim() : "";
            switch (verb) {
                case "click": clickText(arg); break;
                case "type": {
                    String[] kv = arg.split("=", 2);
                    type(kv[0].trim(), kv.length > 1 ? kv[1] : "");
                    break;
                }
                case "back": back(); break;
                case "wait": waitFor(Long.parseLong(arg)); break;
                case "allow": allow(); break;
                case "pick": pick(); break;
                case "scroll": scroll(arg); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            print(step);
        }
    }

    private void print(String step) {
        StringBuilder path = new StringBuilder();
        for (Fragment f : fragments()) path.append(" > ").append(f.getClass().getSimpleName());
        System.out.println("== " + step + "  [" + current().getClass().getSimpleName() + path + "]");
        for (Intent i : outside.subList(outsidePrinted, outside.size())) System.out.println(" -- outside the app: " + i.getAction() + " " + i.getData());
        outsidePrinted = outside.size();
        System.out.println(screenText());
    }
}
