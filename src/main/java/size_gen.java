/*
 * Writes the first size lines of the input to R_ plus size in the working directory, keeping each
 * value after the first | but giving it a new random key.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class size_gen {
    public static void main(String[] args) throws IOException {
        String path=args[0];

        int size=Integer.valueOf(args[1]);

        File file=new File(path);
        FileReader fr=new FileReader(file);
        FileWriter fw=new FileWriter(new File("R_"+args[1]));

        Random random=new Random();
        int counter=0;
        String tmp;
        BufferedReader br=new BufferedReader(fr);
        while ((tmp=br.readLine())!=null) {
            counter++;
            // nextInt(10000) yields 0 to 9999, so keys fall in 1 to 10000.
            int key = random.nextInt(10000)+1;
            int separator = tmp.indexOf("|");
            String value = tmp.substring(separator + 1);
            String line=String.valueOf(key)+"|"+value;
            fw.write(line+"\n");
            // The check follows the write, so a size of 3 writes three lines, and a size of 0 or
            // less still writes one.
            if(counter>=size)
                break;
            if (counter%5000000==0){
                fw.flush();
                System.out.println(counter/5000000+" * 5M is done");
            }
        }
        br.close();
        fw.close();
    }

}
