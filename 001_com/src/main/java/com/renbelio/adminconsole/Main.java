/*
 * Starts the admin console. It first prints the split of a fixed file name, then starts the
 * Restlet HTTP server, then keeps the main thread alive by sleeping in one-second steps.
 */
package com.renbelio.adminconsole;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.data.Protocol;

import com.re.common.logger.Log5jImp;

public class Main {


    public static void main(String[] args) 
    {
        parseFileName();
        startServer();
        while(true){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag; the loop itself keeps running.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts the HTTP server on the configured port with RESTAPI attached,
     * handing each entry of ../config/adminconsole.properties to it as a
     * context parameter.
     */
    public static void startServer()
    {
        try {
            // Both configuration paths are relative, so they resolve against the process's working
            // directory.
            PropertyConfigurator.configure("../config/log4j.properties");
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream("../config/adminconsole.properties")) {
                properties.load(in);
            }
            Component component = new Component();
            // If the properties file has no "port" entry, the server uses 8080; a value that is
            // not a number throws and leads to exit.
            component.getServers().add(Protocol.HTTP, Integer.parseInt(properties.getProperty("port", "8080")));
            Context context = component.getContext().createChildContext();
            for (String name : properties.stringPropertyNames())
                context.getParameters().add(name, properties.getProperty(name));
            RESTAPI application = new RESTAPI();
            application.setContext(context);
            component.getDefaultHost().attach(application);
            component.start();
        } catch (Exception e) {
            Log5jImp.getInstance().exception(e, "EXCEPTION :: starting the server");
            // Any failure while loading the configuration or starting the server logs the
            // exception and ends the process with status 1.
            System.exit(1);
        }
    }

    public static void parseFileName(){
        String originalFileName = "checkmyname.  hello  test.png";
        // lastIndexOf finds the last dot, so for "checkmyname.  hello  test.png" the extension is
        // "png" and the name is "checkmyname.  hello  test".
        int indexLastDot = originalFileName.lastIndexOf(".");
        // A result of -1 (no dot) or 0 (e.g. ".png") prints nothing.
        if (indexLastDot <= 0)
            return;

        String extension = originalFileName.substring(indexLastDot + 1);

        String filename = originalFileName.substring(0, indexLastDot);

        System.out.print(extension + "  "+filename);
    }
}
