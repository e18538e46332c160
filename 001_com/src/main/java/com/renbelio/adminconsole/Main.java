package com.renbelio.adminconsole;

public class Main {


    public static void main(String[] args) 
    {
        parseFileName();
        while(true){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void parseFileName(){
        String originalFileName = "checkmyname.  hello  test.png";
        int indexLastDot = originalFileName.lastIndexOf(".");
        if (indexLastDot <= 0)
            return;

        String extension = originalFileName.substring(indexLastDot + 1);

        String filename = originalFileName.substring(0, indexLastDot);

        System.out.print(extension + "  "+filename);
    }
}
