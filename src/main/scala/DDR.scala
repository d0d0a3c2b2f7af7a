/*
 * Joins the R and S text inputs on a Long key by sending all of R to every partition of S. Each
 * partition's groups are flattened into (key, (R value, Option of S value)) rows. From these rows
 * it prints the number of matched rows and the number of R tuples that found no match.
 */
import org.apache.spark.SparkContext
import org.apache.spark.SparkContext._

object DDR {
    def main(args: Array[String]) {
        val sc = new SparkContext(args(0), "DDR",System.getenv("SPARK_HOME"))
        val R = sc.textFile(args(1))
        val S = sc.textFile(args(2))
        val r_pairs = R.map {
          x => val pos = x.indexOf('|')
                (x.substring(0,pos).toLong,x.substring(pos+1))
        }

        val s_pairs = S.map {
          x => val pos = x.indexOf('*')
            (x.substring(0,pos).toLong,x.substring(pos+1))
        }

        // R is collected to the driver and broadcast, so every partition of S sees the whole of R.
        val broadCastR = sc.broadcast(r_pairs.collect)

        val N = s_pairs.partitions.size

        val join_1 = s_pairs.mapPartitions {
          iter => 
              val m = broadCastR.value.iterator
             new CoGroupTable(m,iter).compute()
        }.flatMapValues {
          // When a key has no S values, each R value gives (v, None). Otherwise every R value is
          // paired with every S value, so 2 R and 3 S values give 6 rows.
          pair => if (pair(1).isEmpty) pair(0).iterator.map( v => (v, None))
                  else for (v <-pair(0).iterator; w <- pair(1).iterator) yield (v,Some(w))
        }

        val matched = join_1.filter {
          x => {
                  x._2._2 != None
          }
        }
        
        println("DDR number of result1 is " + matched.count)

        // An R tuple is unmatched overall only if it went unmatched in every one of the N partitions of S
        val non_matched = join_1.filter {
          x => x._2._2 == None
        }.map {
         // Rows are keyed by (key, R value) with a count of 1, so the sum counts the partitions in
         // which that tuple went unmatched.
         tuple => ((tuple._1,tuple._2._1),1)
        }.reduceByKey(_+_).filter {
           key => key._2 == N
        }.map {
          y => y._1
        }
        println("DDR number of result2 is " + non_matched.count)
        sc.stop()
    }
}
