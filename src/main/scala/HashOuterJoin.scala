import org.apache.spark.SparkContext
import org.apache.spark.SparkContext._

object HashOuterJoin {
	def main(args: Array[String]) {
		//create a spark context
	    	val sc = new SparkContext(args(0), "HashOuterJoin",
		      System.getenv("SPARK_HOME"))
		//load table R and S
	    val R = sc.textFile(args(1))
	    val S = sc.textFile(args(2))
	    	//transform input data into key/value pairs -> (Long, String)
	    val r_pairs = R.map(x => {val pos = x.indexOf('|'); (x.substring(0, pos).toLong, x.substring(pos + 1))})
	    val s_pairs = S.map(x => {val pos = x.indexOf('*'); (x.substring(0, pos).toLong, x.substring(pos + 1))})

	   	//call leftOuterJoin function from Spark
		val join = r_pairs.leftOuterJoin(s_pairs)
	    println("Hash number of result is " + join.count())
		sc.stop()
	}
}
