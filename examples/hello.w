// A template: id of anything is that thing.
id(x) = x ;
bob knows alice ;
id(bob) knows carl ;
