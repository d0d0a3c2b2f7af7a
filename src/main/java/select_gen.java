/*
 * Copies a file of key|value lines to a new file, negating each integer key with probability
 * select in 100 while keeping the value unchanged. The output path is the input path plus an
 * underscore and 100 minus select.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class select_gen {
    public static void main(String[] args) throws IOException {
        String path=args[0];

        int select=Integer.valueOf(args[1]);

        File file=new File(path);
        FileReader fr=new FileReader(file);
        // With select 30 the output is path_70, which names the share of keys left positive.
        FileWriter fw=new FileWriter(new File(path+"_"+String.valueOf(100-select)));

        Random random=new Random();
        int counter=0;
        String tmp;

        BufferedReader br=new BufferedReader(fr);
        while ((tmp=br.readLine())!=null) {
            counter++;
            int separator = tmp.indexOf("|");
            int key = Integer.valueOf(tmp.substring(0, separator));
            String value = tmp.substring(separator + 1);
            // negate the key for roughly select percent of the lines
            if (random.nextInt(100) < select)
                key = -key;
            String line=String.valueOf(key)+"|"+value;
            fw.write(line+"\n");
            // Every five million lines, the writer is flushed and progress is printed.
            if (counter%5000000==0){
                fw.flush();
                System.out.println(counter/5000000+" * 5M is done");
            }
        }
        br.close();
        fw.close();
    }

}
