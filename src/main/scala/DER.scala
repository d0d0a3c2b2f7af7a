import org.apache.spark.SparkContext
import org.apache.spark.SparkContext._

object DER {
  def main(args: Array[String]) {
    //initialization
    val sc = new SparkContext(args(0), "DER",
      System.getenv("SPARK_HOME"))
    val R = sc.textFile(args(1))
    val S = sc.textFile(args(2))
    //assume each tuple can fit into memory
    //read file and assign id for tuple of R
    val r_pairs = R.map{ x => 
      // A line without '|' gives pos = -1, so substring throws and fails the job.
      val pos = x.indexOf('|');
      (x.substring(0,pos).toLong, x.substring(pos+1)) 
        }.zipWithUniqueId()
    val s_pairs = S.map{ x => 
      val pos = x.indexOf('*');
      (x.substring(0,pos).toLong, x.substring(pos+1)) 
        }
    //broadcast R to every partitions of S
    val broadCastR = sc.broadcast(
      r_pairs.map(x=>(x._1._1,x._2+"|"+x._1._2)).collect())
    // An R tuple counts as unmatched only when its id gets a None row from every one of the N
    // partitions of S. With N = 4, it needs a count of 4.
    val N = s_pairs.partitions.size
    //left outer join, R is in index, S on part
    //join_1 contains (key, (RValue, Some(SValue))) for matched pairs
    //and (key, ("id|RValue", None)) for R tuples without a match in that partition
    val join_1 = s_pairs.mapPartitions{ iter=>
      val m = broadCastR.value.iterator
      val cogroup = new CoGroupTable(m, iter)
      cogroup.compute()
    }.flatMapValues(pair =>
      if(pair(1).isEmpty)
        for {v<-pair(0).iterator} yield (v,None)
      else 
        for {v<-pair(0).iterator; w<-pair(1).iterator} 
            yield (v.substring(v.indexOf('|')+1), Some(w))
      )
    //matched pairs
    val matched = join_1.filter(x=>x._2._2!=None)
    println ("DER number of result1 is " + matched.count)
    //number of partitions in which an R tuple has no match
    val non_id = join_1.filter(x=>x._2._2==None).
      map{tuple => (tuple._2._1.substring(0,tuple._2._1.indexOf('|')).toLong,1)}.
      reduceByKey(_ + _).filter(key=>key._2==N)
    //convert r_pairs from (r,id) to (id,r) 
    val r_1 = r_pairs.map(x=>(x._2, x._1))
    //R tuples without a match in any partition
    val non_matched = non_id.join(r_1).map(y=>y._2._2)
    println ("DER number of result2 is " + non_matched.count)
    sc.stop()
  }

}
