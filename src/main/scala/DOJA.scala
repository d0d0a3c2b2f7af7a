import org.apache.spark.SparkContext
import org.apache.spark.SparkContext._

object DOJA {
	def main(args: Array[String]) {
		//create a spark context
	    	val sc = new SparkContext(args(0), "DOJA",
		      System.getenv("SPARK_HOME"))
		//load table R and S
	    	val R = sc.textFile(args(1))
	    	val S = sc.textFile(args(2))
	    	//transform input data into key/value pairs -> (Long, String)
	    	val r_pairs = R.map(x => {val pos = x.indexOf('|'); (x.substring(0, pos).toLong, x.substring(pos + 1))})
	    	val s_pairs = S.map(x => {val pos = x.indexOf('*'); (x.substring(0, pos).toLong, x.substring(pos + 1))})
	    	// All of R is collected to the driver and broadcast, so each S partition joins against
	    	// the full R locally.
	    	val broadCastR = sc.broadcast(r_pairs.collect())

		//cogroup the broadcast R locally with each partition of S
	    	val Inner_Join = s_pairs.mapPartitions(iter => new CoGroupTable(broadCastR.value.iterator, iter).compute)
						.flatMapValues(pair => for (v <- pair(0).iterator; w <- pair(1).iterator) yield (v, w))

	    	//use cogroup function to get the results from Inner_join
	    	val results2 = r_pairs.cogroup(Inner_Join).flatMapValues(pair =>
		      if (pair._2.isEmpty) pair._1.iterator.map(v => (v, None)) else pair._2.iterator.map(w => w)
		)
	    	println("Duplication number of result is " + results2.count())
		sc.stop()
	}
}
