# ;
= = = ;
pair(first, second) = first ;
null(false) = true ;
smth(some, 0) = null ;
set = {first, second} ;
list = [first, second] ;
tuple = <first, second> ;
# ;
